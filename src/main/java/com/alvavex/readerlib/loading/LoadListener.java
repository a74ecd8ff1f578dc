/*
 * Callbacks through which LoadingModel reports load results, server errors, update counts and
 * finished chapters to LoadingPresenter.
 */
package com.alvavex.readerlib.loading;

import com.alvavex.readerlib.bean.ChapterInfo;

public interface LoadListener {
    public void loadSuccess();

    public void loadFail();

    public void responeError(int code,String msg);

    public void loadUpdate();

    public void chapterCompleted(ChapterInfo chapterInfo);

}
