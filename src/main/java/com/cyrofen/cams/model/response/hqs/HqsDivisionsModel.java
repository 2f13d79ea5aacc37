/*
 * Declares no fields or methods, so an instance carries no data beyond its type.
 */
package com.cyrofen.cams.model.response.hqs;

public class HqsDivisionsModel {
}
