/*
 * Declares nested ArticleBean and QueryBean types that hold no fields or methods.
 */
package com.cyrofen.cams.ViewModel;

public class HomeViewModel {
    public static class ArticleBean {
        public static class QueryBean {
        }
    }
}
