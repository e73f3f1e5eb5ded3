/*
 * Generic progress, success and error callbacks in which the success result arrives as a raw
 * org.json JSONObject.
 */
package com.garlador.mall.views

import org.json.JSONObject

interface CommonView {
    fun showProgress()
    fun hideProgress()

    fun success(data: JSONObject)

    fun error(e: Throwable)
}
