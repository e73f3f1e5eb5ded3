/*
 * Makes one request and parses the reply into one CommonResponse for successCommon.
 */
package com.garlador.mall.presenter.user.carpos.sale.color

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.car_sale.CommonResponse
import com.garlador.mall.presenter.observe
import com.garlador.mall.views.user.carpos.sale.color.WizardPage4View

/** Loads the shared car attribute lists (body types, classes, colours, fuels). */
class WizardPage4Presenter(internal var context: Context, internal var view: WizardPage4View) {

    /**
     * Returns one object, not a list, so all attribute lists arrive in a single reply.
     */
    fun getCommon() =
        API(context).getCommon(context).getObjectObservable(CommonResponse::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successCommon)
}
