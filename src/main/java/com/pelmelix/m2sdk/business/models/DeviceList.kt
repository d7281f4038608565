/*
 * Serializable model for a deviceList XML element that holds a list of Device entries, read
 * through xmlutil's XML serialization.
 */
package com.pelmelix.m2sdk.business.models

import kotlinx.serialization.Serializable

import nl.adaptivity.xmlutil.ExperimentalXmlUtilApi
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@OptIn(ExperimentalXmlUtilApi::class)
@XmlSerialName("deviceList")
data class DeviceList(
    val device: List<Device>
)
