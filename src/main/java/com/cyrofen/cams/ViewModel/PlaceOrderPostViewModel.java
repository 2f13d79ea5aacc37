/*
 * Holds one flat place order record: sponsor, contact, contact number, start and end longs, place
 * name, place room, contents and place id. Each is reached through a plain getter and setter pair,
 * with no nested types or lists.
 */
package com.cyrofen.cams.ViewModel;

public class PlaceOrderPostViewModel {
    public static class PlaceOrderBean {
        private String sponsor;
        private String contact;
        private String contactNumber;
        /**
         * startDate and endDate default to 0 and are not checked against each other, so an end
         * before the start is stored as given.
         */
        private long startDate;
        private long endDate;
        private String placeName;
        private String placeRoom;
        private String contents;
        /**
         * placeId and placeName are separate fields, set independently; nothing here keeps them
         * consistent with each other.
         */
        private String placeId;

        public String getSponsor() {
            return sponsor;
        }

        public void setSponsor(String sponsor) {
            this.sponsor = sponsor;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getContactNumber() {
            return contactNumber;
        }

        public void setContactNumber(String contactNumber) {
            this.contactNumber = contactNumber;
        }

        public long getStartDate() {
            return startDate;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }

        public String getPlaceName() {
            return placeName;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }

        public String getPlaceRoom() {
            return placeRoom;
        }

        public void setPlaceRoom(String placeRoom) {
            this.placeRoom = placeRoom;
        }

        public String getContents() {
            return contents;
        }

        public void setContents(String contents) {
            this.contents = contents;
        }

        public String getPlaceId() {
            return placeId;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }
    }
}
