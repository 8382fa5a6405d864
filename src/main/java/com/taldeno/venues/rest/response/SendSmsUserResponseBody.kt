/*
 * A response type with no fields, so no body content is kept.
 */
package com.taldeno.venues.rest.response

class SendSmsUserResponseBody
