/*
 * Eight tags that tell the kinds of user service entry apart.
 */
package com.zenrario.qiming.beans;

public enum  UserServiceDataType {
    MY_VIP,
    INVITATION,
    CUSTOMER_SERVICE,
    PRIVACY_PROTECT,
    FEED_BACK,
    UPDATE_CHECK,
    CONTACT_METHOD,
    DELETE_ACCOUNT
}
