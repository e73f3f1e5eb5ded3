/*
 * RoadSide callbacks: a RoadSideAssResponse or a topic string on success, with suffixed progress
 * and error methods.
 */
package com.garlador.mall.views.roasside

import unnamed.RoadSideAssResponse

interface RoadSideAssView {
    fun showProgressRoadSide()
    fun hideProgressRoadSide()

    fun successRoadSide(data: RoadSideAssResponse)
    fun successTopic(data: String)
    fun errorRoadSide(e: Throwable)
}
