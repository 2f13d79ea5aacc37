package com.cyrofen.cams.ViewModel;

/** An organisation's article list has the same shape as a book's (ZoneBookViewModel). */
public class ZoneOrgViewModel extends ZoneBookViewModel {
}
