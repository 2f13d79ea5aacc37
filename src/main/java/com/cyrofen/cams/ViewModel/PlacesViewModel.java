package com.cyrofen.cams.ViewModel;

public class PlacesViewModel {
}
