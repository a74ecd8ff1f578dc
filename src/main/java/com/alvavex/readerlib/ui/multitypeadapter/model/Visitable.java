/*
 * Implemented by row models so that a TypeFactory yields the view type for each one.
 */
package com.alvavex.readerlib.ui.multitypeadapter.model;

import com.alvavex.readerlib.ui.multitypeadapter.type.TypeFactory;

public interface Visitable {

    int type(TypeFactory typeFactory);
}
