/*
 * Wraps the list of resource entries returned for a user.
 */
package com.alvavex.readerlib.bean;

import java.util.List;

/**
 * @desc : 资源数据
 */
public class GetUserResourceBean {

    public List<GetUserResourceInfo> getUserResourceInfo;
}
