package com.cyrofen.cams.ViewModel;

/** A volunteer's article list has the same shape as a book's (ZoneBookViewModel). */
public class ZoneVolunteerViewModel extends ZoneBookViewModel {
}
