// Stand-in for the UPnP device model of the maker's data-collection SDK (not served): the element
// that DeviceList and Root wrap, kept as an empty serializable type since nothing reads its fields.
package com.pelmelix.m2sdk.business.models

import kotlinx.serialization.Serializable

@Serializable
class Device
