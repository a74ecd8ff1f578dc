/*
 * Category with an id and a name, compared by value, so two instances with the same id and the
 * same name are equal and hash alike.
 */
package com.alvavex.readerlib.modules.hotsale.bean;

public class HotSaleCategory {

     /**
     * 分类
     */
     public long categoryId;

     /**
     * 分类名称
     */
     public String categoryName;

     @Override
     public boolean equals(Object o) {
          if (this == o) return true;
          if (o == null || getClass() != o.getClass()) return false;

          HotSaleCategory that = (HotSaleCategory) o;

          if (categoryId != that.categoryId) return false;
          // A null name equals only another null name.
          return categoryName != null ? categoryName.equals(that.categoryName) : that.categoryName == null;

     }

     @Override
     public int hashCode() {
          // Folds the 64-bit id into an int by XOR-ing its high and low halves; id 5 gives 5
          // before the name's hash is mixed in.
          int result = (int) (categoryId ^ (categoryId >>> 32));
          result = 31 * result + (categoryName != null ? categoryName.hashCode() : 0);
          return result;
     }
}
