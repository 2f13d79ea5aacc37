/*
 * Plain holder of public authorization fields, with no behavior.
 */
package com.cyrofen.cams.model;

public class AuthorizeModel {

    public String auth_code;

    public int expires_in;

    public String secret;

    public long timestamp;

    public String modulus;


}
