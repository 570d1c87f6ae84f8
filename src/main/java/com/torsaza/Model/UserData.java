package com.torsaza.Model;

/**
 * Reply type of ServerAPI.getUserData (api/club_product/user). No caller reads it: the app parses
 * that reply in LoginHandlerUK instead, so the class has no members.
 */
public class UserData {
}
