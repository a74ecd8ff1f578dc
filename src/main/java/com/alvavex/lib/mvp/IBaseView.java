package com.alvavex.lib.mvp;

/**
 * Empty marker: implementers provide nothing, it only tags view classes.
 */
public interface IBaseView {
    /**
     * 表示 View
     */
}
