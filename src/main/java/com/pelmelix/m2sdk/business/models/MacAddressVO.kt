package com.pelmelix.m2sdk.business.models

import kotlinx.serialization.Serializable

/** @suppress */
@Serializable
data class MacAddressVO(
    val value: String,
    val source: String
)
