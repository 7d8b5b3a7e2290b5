/*
 * Holds the Customer model: one customer with a possibly missing id.
 */
package com.calvodex.sdp.ondemand.msp

class CustomersListResponse {
    data class Customer(val id: String?)
}
