/*
 * Shows a list of notification types and lets the user turn each one on or off. On creation it
 * sets up the toolbar and presenter, then asks for the list; pulling to refresh asks again. The
 * presenter answers the list request through successNotifications or errorNotifications, and a
 * toggle request through successNotificationsStatus or errorNotificationsStatus. The adapter
 * reports a toggle to clickNotificationType, which changes the item at once, remembers it, and
 * then sends the new status with the device's notification token.
 */
package com.garlador.mall.activities.other

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.adapter.other.NotificationsTypeAdapter
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.other.NotificationsTypeList
import com.garlador.mall.presenter.other.NotificationsPresenter
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.getNotificationToken
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.views.other.NotificationsStatusChangedView
import com.garlador.mall.views.other.NotificationsTypesView

class NotificationsSettingActivity : AppCompatActivity(), View.OnClickListener,
    NotificationsTypesView, NotificationsTypeAdapter.ClickListInterface ,
    NotificationsStatusChangedView
{

    private var activity: Activity? = null
    private lateinit var notificationsPresenter: NotificationsPresenter
    lateinit var notificationsTypeList: ArrayList<NotificationsTypeList>
    var notificationsTypeAdapter: NotificationsTypeAdapter? = null

    // Holds the status asked for by the latest toggle, where true means subscribe; it picks the
    // toast text on success and the value put back on failure.
    private var statusChanged:Boolean = false
    // Holds the item changed by the latest toggle so that errorNotificationsStatus can undo it;
    // only one item is kept.
    private var lastToggledItem: NotificationsTypeList? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        activity = this
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        val ab = supportActionBar
        ab!!.title = getString(R.string.notification_settings)
        val imgBack: TextViewDrawableSize = findViewById(R.id.imgBack)
        imgBack.setOnClickListener(this)
        val imgMenu: TextViewDrawableSize = findViewById(R.id.imgMenu)
        imgMenu.visibility = View.GONE
    }

    private fun initComponent() {
        notificationsPresenter = NotificationsPresenter(activity!!)
        Constant.recyclerViewVerticalLayoutLayout(activity!!, findViewById<RecyclerView>(R.id.rvNotificationsType))

        val srlNotifications: SwipeRefreshLayout = findViewById(R.id.srlNotifications)
        srlNotifications.setOnRefreshListener {
            callApiListOfNotification()
        }

        callApiListOfNotification()
    }


    private fun callApiListOfNotification() {
        // The list is replaced with an empty one before each request, so successNotifications
        // starts from an empty list and a refresh does not add the old entries a second time.
        notificationsTypeList = ArrayList()
        if (isNetworkConnectionAvailable(this)) {
            notificationsPresenter.getNotificationsListPresenter(this)
        } else {
            // With no network, no request is sent and no callback will come, so the refresh
            // spinner is stopped here.
            findViewById<SwipeRefreshLayout>(R.id.srlNotifications).isRefreshing = false
        }
    }

    override fun onClick(view: View?) {
        onTwiceClick(view!!)
        when (view.id) {
            R.id.imgBack -> onBackPressed()
        }
    }

    override fun showProgressNotifications() {

    }

    override fun hideProgressNotifications() {

    }

    override fun successNotifications(data: List<NotificationsTypeList>) {
        notificationsTypeList.addAll(data)
        // A new adapter is built on each successful load and given this activity as its listener,
        // so toggles in the new rows reach clickNotificationType.
        notificationsTypeAdapter = NotificationsTypeAdapter(activity!!, notificationsTypeList)
        notificationsTypeAdapter!!.registerInterface(this)
        findViewById<RecyclerView>(R.id.rvNotificationsType).adapter = notificationsTypeAdapter

        // Stops the pull-to-refresh spinner once the rows are shown.
        findViewById<SwipeRefreshLayout>(R.id.srlNotifications).isRefreshing = false
    }

    override fun errorNotifications(e: Throwable) {
        findViewById<SwipeRefreshLayout>(R.id.srlNotifications).isRefreshing = false
        onError(this, e as ANError)
    }

    //------ Notification topic set
    //---------Start

    override fun showProgressNotificationsStatus() {

    }

    override fun hideProgressNotificationsStatus() {

    }

    override fun successNotificationsStatus() {

        // statusChanged still holds the value from clickNotificationType, so true shows the
        // subscribe message and false shows the unsubscribe message.
        if(statusChanged) {
            ToastMessage(
                this,
                getString(R.string.notification_topic_subscribe_successfully)
            )
        }else{
            ToastMessage(
                this,
                getString(R.string.notification_topic_unsubscribe_successfully)
            )
        }


    }

    override fun errorNotificationsStatus(e: Throwable) {
        // Puts back the opposite of the requested status; for example, a failed switch to true
        // sets the item back to false. The full redraw then shows the restored state.
        lastToggledItem?.status = !statusChanged
        notificationsTypeAdapter?.notifyDataSetChanged()
        onError(this, e as ANError)
    }

    override fun clickNotificationType(notificationList: NotificationsTypeList, position: Int, status: Boolean) {
        statusChanged = status
        // The local item is updated before the request is sent, and errorNotificationsStatus
        // restores it.
        lastToggledItem = notificationList
        notificationList.status = statusChanged
        callApiNotificationStatusChanged(status,notificationList!!.id)
    }

    private fun callApiNotificationStatusChanged(status: Boolean, notificationId: Int) {
        // The device's notification token is sent with the type id and the requested status, so
        // the change applies to this device.
        val getNotificationToken = getNotificationToken(this)
            notificationsPresenter.notificationSubscriptionsStatus(this, getNotificationToken, notificationId,
                status
            )
    }
    //------------End

}
