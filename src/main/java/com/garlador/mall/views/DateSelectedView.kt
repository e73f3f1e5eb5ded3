/*
 * Declares one callback, onDateChange, that receives the selected WeekData value.
 */
package com.garlador.mall.views

import com.garlador.mall.model.WeekData

interface DateSelectedView {
    fun onDateChange(data: WeekData)
}
