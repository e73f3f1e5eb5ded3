/*
 * Captures ArrayList<UserFilterData> as a Gson TypeToken, keeping the element type that erasure
 * drops.
 */
package com.garlador.mall.activities.car

import com.google.gson.reflect.TypeToken
import com.garlador.mall.model.car_sale.UserFilterData

class UserFilterListType : TypeToken<ArrayList<UserFilterData>>()
