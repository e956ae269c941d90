package com.melnedor.nouuxqef.monthpay

class PayDetail (
        val id: String ?= null,
        val name: String ?= null,
        val type: String ?= null,
        val status: String ?= null,
        val remark: String ?= null,
        val extra: String ?= null
)
