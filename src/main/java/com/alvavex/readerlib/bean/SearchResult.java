/*
 * Holds one page of search results: pNo and pSize for the page, totalCount, a list of ListBean
 * books and a list of Categories with per-category totals. Both nested bean types are Serializable
 * like the outer class, which Java serialization needs for the elements of a non-empty list.
 * toString renders the whole tree as JSON through Gson.
 */
package com.alvavex.readerlib.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class SearchResult implements Serializable {

	/**
	 * Page number and page size are kept as given; nothing here relates them to totalCount or to
	 * the size of list.
	 */
	public int pNo;

	public int pSize;

	public int totalCount;

	public List<ListBean> list;

	public List<Categories> categories;

	public static class Categories implements Serializable{
		public long categoryId;
		public String categoryName;
		public int totalNum;
	}
	public static class ListBean implements Serializable {
		public String author;
		public long bookId;
		public String bookName;
		public String briefIntroduction;
		public int bookType;
		public String coverUrl;
		public int download;
		public int isFree;
		public int isVipFree;
		public long skus;
	}

	/**
	 * Two int constants, 0 and 1; nothing in this class checks bookType against them.
	 */
	public static final class BookType {
		public static final int BOOK_TYPE_E_BOOK = 0; //电子书
		public static final int BOOK_TYPE_PAPER_BOOKS = 1;//纸质书
	}

	@Override
	public String toString() {
		// By default Gson skips null fields, so an unset list or bookName is left out of the JSON
		// rather than printed as null; a new Gson instance is built on every call.
		return new Gson().toJson(this);
	}
}
