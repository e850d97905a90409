/*
 * Answer to an SMS request, carrying only the shared code and message.
 */
package com.rennono.seller.bean

class Sendsms : Base()
