/*
 * Groups six optional string fields, each null unless passed to the constructor.
 */
package com.melnedor.nouuxqef.monthpay

class PayDetail (
        val mode: String ?= null,
        val businessAmount: String ?= null,
        val businessRate: String ?= null,
        val fundAmount: String ?= null,
        val fundRate: String ?= null,
        val years: String ?= null
)
