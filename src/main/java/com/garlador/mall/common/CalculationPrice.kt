/*
 * Static helpers for a discount percentage, a discount amount and two-decimal text.
 */
package com.garlador.mall.common

class CalculationPrice {

    companion object{

      fun productDiscountCalculation(basedPrice: Double,salePrice: Double): Int{
          // Rounds to the nearest whole percent: based 200 and sale 150 give 50/200*100 = 25.
          return Math.round(((basedPrice-salePrice)/basedPrice)*100.0f).toInt()
      }

      fun productDiscountCalculationAmt(bestPrice: Double,salePrice: Double): Int{
          // Truncates toward zero: 99.9 minus 50.0 gives 49.9, returned as 49.
          return ((bestPrice-salePrice).toInt())
      }

      fun discountCalculationFloat(values: Double): String{
          return String.format("%.2f", values)
      }
    }
}
