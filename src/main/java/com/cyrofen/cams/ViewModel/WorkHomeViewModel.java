/*
 * Declares a nested bean type that has no fields or methods.
 */
package com.cyrofen.cams.ViewModel;

public class WorkHomeViewModel {

    public static class CountBean {
    }
}
