/*
 * Sends named Firebase Analytics events for shop actions: viewing product, package or service
 * details, signing up, booking an appointment, adding items to the cart and buying. Each helper
 * builds a fresh ParametersBuilder and adds at most one string parameter under a fixed key. It
 * then passes the built Bundle to logEvent with a fixed event name. The helpers share no state, so
 * callers may use them in any order, and callers supply the FirebaseAnalytics instance themselves.
 */
package com.garlador.mall.common

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder

class FirebaseAnalyticsLogEvent {
    companion object {
        /**
         * The passed name is sent under the key product_name with the event product_detail, and
         * bundle.bundle turns the builder into the Bundle that logEvent takes.
         */
        fun firebaseAnalyticsLogEventPassProductDetails(firebaseAnalytics: FirebaseAnalytics,productName:String){
            val bundle =  ParametersBuilder()
            bundle.param("product_name",productName)
            firebaseAnalytics.logEvent("product_detail",bundle.bundle)
        }
         fun firebaseAnalyticsLogEventPassPackageDetails(firebaseAnalytics: FirebaseAnalytics,productName:String){
             val bundle =  ParametersBuilder()
             bundle.param("package_name",productName)
             firebaseAnalytics.logEvent("package_detail",bundle.bundle)
        }
        fun firebaseAnalyticsLogEventPassServiceDetails(firebaseAnalytics: FirebaseAnalytics,productName:String){
            val bundle =  ParametersBuilder()
            bundle.param("service_name",productName)
            firebaseAnalytics.logEvent("service_detail",bundle.bundle)
        }
        /**
         * Here the parameter key and the event name are both Signup, and the passed string is the
         * only value sent.
         */
        fun firebaseAnalyticsLogEventSignUp(firebaseAnalytics: FirebaseAnalytics,productName:String){
            val bundle =  ParametersBuilder()
            bundle.param("Signup",productName)
            firebaseAnalytics.logEvent("Signup",bundle.bundle)
        }
        /**
         * The string is sent under store_name, so callers pass the store's name through the
         * productName parameter.
         */
        fun firebaseAnalyticsBookAppointment(firebaseAnalytics: FirebaseAnalytics,productName: String){
            val bundle =  ParametersBuilder()
            bundle.param("store_name",productName)
            firebaseAnalytics.logEvent("book_appointment",bundle.bundle)
        }

        fun firebaseAnalyticsLogEventAddToCartPackage(firebaseAnalytics: FirebaseAnalytics,productName: String){
            val bundle =  ParametersBuilder()
            bundle.param("add_cart_package_name",productName)
            firebaseAnalytics.logEvent("add_cart_package",bundle.bundle)
        }
        fun firebaseAnalyticsLogEventAddToCartService(firebaseAnalytics: FirebaseAnalytics,productName: String){
            val bundle =  ParametersBuilder()
            bundle.param("add_cart_service_name",productName)
            firebaseAnalytics.logEvent("add_cart_service",bundle.bundle)
        }
        fun firebaseAnalyticsLogEventAddToCartProduct(firebaseAnalytics: FirebaseAnalytics,productName: String){
            val bundle =  ParametersBuilder()
            bundle.param("add_cart_product_name",productName)
            firebaseAnalytics.logEvent("add_cart_product",bundle.bundle)
        }
        /**
         * The buy helpers add no parameters, so only the event name is recorded, and an empty
         * builder still yields a Bundle for logEvent.
         */
        fun firebaseAnalyticsBuyPackage(firebaseAnalytics: FirebaseAnalytics){
            val bundle =  ParametersBuilder()
            firebaseAnalytics.logEvent("buy_package",bundle.bundle)
        }
        fun firebaseAnalyticsBuyService(firebaseAnalytics: FirebaseAnalytics){
            val bundle =  ParametersBuilder()
            firebaseAnalytics.logEvent("buy_service",bundle.bundle)
        }
        fun firebaseAnalyticsBuyProduct(firebaseAnalytics: FirebaseAnalytics){
            val bundle =  ParametersBuilder()
            firebaseAnalytics.logEvent("buy_product",bundle.bundle)
        }
    }
}
