package com.alvavex.lib.mvp;

/**
 * Has no members, so implementing it adds no obligations to a class.
 */
public interface IBaseModel {
    /**
     * 该接口用于表示 Model ，等于是标识。
     */
}
