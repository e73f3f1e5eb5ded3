/*
 * Each function here does no work of its own. It calls the extension of the same name with its
 * first argument as receiver, so results, threading and failures are those of the extension.
 * Kotlin tells the two apart by the call shape: inside an Activity, LoadImage(this, url, img)
 * picks the plain form and LoadImage(url, img) the extension. Overloads that share a name are
 * chosen by the static types of their later arguments.
 */
package com.garlador.mall.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatUser
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.model.CountryData
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.File

/*
 * The plain forms of FunctionUtil.kt's extension helpers: many callers pass the receiver as the
 * first argument, e.g. ToastMessage(this, text) for this.ToastMessage(text); maps of any value type
 * are taken where the extension wants a HashMap<String, Any?>.
 */

internal fun Context.getFreshchatInstance(): Freshchat = getFreshchatInstance(this)

/**
 * Reads the file-level freshchatUser, which is one value per process, so every caller sees the
 * last user set.
 */
internal fun getFreshchatUser(): FreshchatUser = freshchatUser

/**
 * Replaces the shared user for all later getFreshchatUser calls.
 */
internal fun setFreshchatUser(user: FreshchatUser) {
    freshchatUser = user
}

/**
 * Exists beside CheckInternetConnection, and each forwards to its own extension, so the two may
 * not answer alike.
 */
internal fun isNetworkConnectionAvailable(context: Context): Boolean = context.isNetworkConnectionAvailable()
internal fun CheckInternetConnection(context: Context): Boolean = context.CheckInternetConnection()
/**
 * isFinish goes through unchanged; what it closes is up to the extension.
 */
internal fun NewIntent(activity: Activity, ourClass: Class<*>, isFinish: Boolean) = activity.NewIntent(ourClass, isFinish)
internal fun NewIntentWithAnimation(activity: Activity, ourClass: Class<*>, isAnimation: Boolean, isFinish: Boolean) = activity.NewIntentWithAnimation(ourClass, isAnimation, isFinish)
internal fun NewIntentWithAnimationClearTop(activity: Activity, ourClass: Class<*>, isAnimation: Boolean) = activity.NewIntentWithAnimationClearTop(ourClass, isAnimation)
internal fun NewIntentWithDataModel(activity: Activity, ourClass: Class<*>, data: String, isAnimation: Boolean) = activity.NewIntentWithDataModel(ourClass, data, isAnimation)
/**
 * Chosen when data is a Boolean. E.g. NewIntentWithData(a, C::class.java, true, false) lands here.
 */
internal fun NewIntentWithData(activity: Activity, ourClass: Class<*>, data: Boolean, isAnimation: Boolean) = activity.NewIntentWithData(ourClass, data, isAnimation)
internal fun NewIntentWithDataModelStaticKey(activity: Activity, ourClass: Class<*>, data: String, isAnimation: Boolean, finishAllPrevius: Boolean) = activity.NewIntentWithDataModelStaticKey(ourClass, data, isAnimation, finishAllPrevius)
/**
 * Chosen for a String or a null literal: null fits no other four-argument form, since the Boolean
 * overload does not take null.
 */
internal fun NewIntentWithData(activity: Activity, ourClass: Class<*>, data: String?, isAnimation: Boolean) = activity.NewIntentWithData(ourClass, data, isAnimation)
/**
 * The only five-argument form. HashMap(data) hands the extension a fresh copy, so changes it makes
 * never reach the caller's map, and a read-only mapOf(...) is accepted.
 */
internal fun NewIntentWithData(activity: Activity, ourClass: Class<*>, data: Map<String, Any?>, isAnimation: Boolean, isFinish: Boolean) = activity.NewIntentWithData(ourClass, HashMap(data), isAnimation, isFinish)
internal fun startActivityforResult(activity: Activity, aClass: Class<*>, requestCode: Int, isAnimation: Boolean) = activity.startActivityforResult(aClass, requestCode, isAnimation)
internal fun startActivityforResultWithData(activity: Activity, aClass: Class<*>, requestCode: Int, data: String, isAnimation: Boolean) = activity.startActivityforResultWithData(aClass, requestCode, data, isAnimation)
internal fun startActivityforResultWithDataStaticKey(activity: Activity, aClass: Class<*>, requestCode: Int, data: String, isAnimation: Boolean) = activity.startActivityforResultWithDataStaticKey(aClass, requestCode, data, isAnimation)
internal fun startActivityWithDataStaticKey(activity: Activity, aClass: Class<*>, data: String) = activity.startActivityWithDataStaticKey(aClass, data)
internal fun startActivityforResultWithData(activity: Activity, aClass: Class<*>, requestCode: Int, data: Map<String, Any?>, isAnimation: Boolean) = activity.startActivityforResultWithData(aClass, requestCode, HashMap(data), isAnimation)
/**
 * Key and Value are both Strings, so swapping them still compiles.
 */
internal fun startActivityforResultWithDataKeyValue(activity: Activity, aClass: Class<*>, requestCode: Int, isAnimation: Boolean, Key: String, Value: String) = activity.startActivityforResultWithDataKeyValue(aClass, requestCode, isAnimation, Key, Value)
internal fun LoadImage(context: Context, isDrawable: Boolean, image: String, imageView: ImageView) = context.LoadImage(isDrawable, image, imageView)
internal fun ToastMessage(context: Context, message: String) = context.ToastMessage(message)
internal fun IgnoreSpaceInPassword(context: Context, editTextPassword: EditText) = context.IgnoreSpaceInPassword(editTextPassword)
internal fun DivideCell(context: Context, recyclerView: RecyclerView, linearLayoutManager: LinearLayoutManager): DividerItemDecoration = context.DivideCell(recyclerView, linearLayoutManager)
internal fun LoadResImageSquare(context: Context, imgUrl: String, img: SquareImageView) = context.LoadResImageSquare(imgUrl, img)
internal fun loadImageTrandingPro(context: Context, imgUrl: String, img: ImageView) = context.loadImageTrandingPro(imgUrl, img)
internal fun loadImageTopBottomBanner(context: Context, imgUrl: String, img: ImageView) = context.loadImageTopBottomBanner(imgUrl, img)
internal fun LoadImage(context: Context, imgUrl: String, img: ImageView, isRound: Boolean) = context.LoadImage(imgUrl, img, isRound)
internal fun LoadImageProDetails(context: Context, imgUrl: String, img: ImageView, isRound: Boolean) = context.LoadImageProDetails(imgUrl, img, isRound)
internal fun loadImageProDetailsNew(context: Context, imgUrl: String, img: ImageView, imgLoading: ImageView) = context.loadImageProDetailsNew(imgUrl, img, imgLoading)
internal fun LoadImage(context: Context, imgUrl: String, img: SquareImageView) = context.LoadImage(imgUrl, img)
internal fun LoadImage(context: Context, imgUrl: String, img: ImageView) = context.LoadImage(imgUrl, img)
internal fun LoadImageNoPlaceHolder(context: Context, imgUrl: String, img: ImageView) = context.LoadImageNoPlaceHolder(imgUrl, img)
internal fun LoadImageNoPlaceHolderGif(context: Context, imgUrl: String, img: ImageView) = context.LoadImageNoPlaceHolderGif(imgUrl, img)
internal fun LoadImage(context: Context, imgUrl: Int, img: ImageView, place: Int, error: Int) = context.LoadImage(imgUrl, img, place, error)
internal fun LoadImage(context: Context, imgUrl: String, img: ImageView, place: Int, error: Int) = context.LoadImage(imgUrl, img, place, error)
internal fun LoadImage(context: Context, imgUrl: Int, img: ImageView) = context.LoadImage(imgUrl, img)
internal fun LoadImageDrawable(context: Context, imgUrl: Int, img: ImageView) = context.LoadImageDrawable(imgUrl, img)
internal fun LoadImage(context: Context, imgUrl: File, img: ImageView, isRound: Boolean) = context.LoadImage(imgUrl, img, isRound)
internal fun LoadImage(context: Context, imgUri: Uri, img: ImageView) = context.LoadImage(imgUri, img)
/**
 * Takes an Activity, not a Context, since the extension is declared on Activity.
 */
internal fun NextPreviousAnimation(activity: Activity, isAnimation: Boolean, isFinish: Boolean) = activity.NextPreviousAnimation(isAnimation, isFinish)
/**
 * isHideShow picks the direction, and viw is the view the keyboard is tied to.
 */
internal fun ShowHideKeyBoard(context: Context, viw: View, isHideShow: Boolean) = context.ShowHideKeyBoard(viw, isHideShow)
internal fun onTwiceClick(view: View) = view.onTwiceClick()
/**
 * Kept apart from onTwiceClick so the place-order button can use its own extension.
 */
internal fun onTwiceClickForPlaceOrder(view: View) = view.onTwiceClickForPlaceOrder()
internal fun setLinearLayoutManager(context: Context, recyclerView: RecyclerView, orientation: Int) = context.setLinearLayoutManager(recyclerView, orientation)
internal fun setGridLayoutManager(context: Context, recyclerView: RecyclerView, isHorizontal: Boolean, columns: Int) = context.setGridLayoutManager(recyclerView, isHorizontal, columns)
/**
 * Forwards an ANError from a failed network call to the context's handler.
 */
internal fun onError(context: Context, error: ANError) = context.onError(error)
/**
 * Pairs with HideProgressDialog, which has to be called on the same context to close what this
 * opens.
 */
internal fun ShowProgressDialog(context: Context) = context.ShowProgressDialog()
internal fun HideProgressDialog(context: Context) = context.HideProgressDialog()
/**
 * target may be null, and the extension decides what null yields.
 */
internal fun EmailValidaton(context: Context, target: CharSequence?): Boolean = context.EmailValidaton(target)
/**
 * Either layout may be null, so a screen with only one of them passes null for the other.
 */
internal fun HideSwipeBottomLoading(context: Context, swipeRefreshLayout: SwipeRefreshLayout?, smartRefresh: SmartRefreshLayout?) = context.HideSwipeBottomLoading(swipeRefreshLayout, smartRefresh)
internal fun GetAllCountries(context: Context): List<CountryData> = context.GetAllCountries()
internal fun IsPermissionsAllowed(context: Context): Boolean = context.IsPermissionsAllowed()
/**
 * Takes an Activity, because asking for permissions needs one, while IsPermissionsAllowed above
 * works on any Context.
 */
internal fun RequestPermission(activity: Activity) = activity.RequestPermission()
internal fun InstallAPK(context: Context, fileName: File) = context.InstallAPK(fileName)
/**
 * The EditText passed in is the field the extension works on.
 */
internal fun GetDateDialog(context: Context, edtLicenseExpires: EditText) = context.GetDateDialog(edtLicenseExpires)
internal fun GetYearDialog(context: Context, edtModelyear: EditText) = context.GetYearDialog(edtModelyear)
/**
 * Pairs with StopTimer on the same context.
 */
internal fun StartTimer(context: Context) = context.StartTimer()
internal fun StopTimer(context: Context) = context.StopTimer()
