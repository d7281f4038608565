/*
 * Defines an M2Exception subtype whose only data is the message string passed to the parent.
 */
package com.pelmelix.m2sdk.external

class NotInitializedException(message: String): M2Exception(message)
