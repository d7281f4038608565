/*
 * Maps the XML root element in the UPnP device-1-0 namespace to its single Device.
 */
package com.pelmelix.m2sdk.business.models

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("root", "urn:schemas-upnp-org:device-1-0", "")
data class Root(
    val device: Device
)
