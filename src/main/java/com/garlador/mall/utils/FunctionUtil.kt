/*
 * Collects the app's shared helpers as top-level and extension functions: view visibility, toolbar
 * setup, activity navigation with intent extras, Glide image loading, RecyclerView layout and
 * divider setup, network and HTTP error reporting, date and text parsing, permission checks and
 * reusable dialogs. Most helpers extend Context or Activity, so the receiver supplies resources,
 * system services and the lifecycle that Glide binds a load to. Shared mutable state lives in
 * top-level vars: the progress dialog, the sign-out dialog, the Freshchat instance and the
 * countdown timer. A second show call on either dialog returns early while that dialog is still
 * showing. Error reporting runs from onError through statusMessage to ToastMessage, and the
 * constants at the end supply the intent keys, request codes and layout mode values that the
 * functions above read or switch on.
 */
package com.garlador.mall.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateFormat
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.common.ANResponse
import com.androidnetworking.error.ANError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.Login
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatUser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garlador.mall.MyApplication
import com.garlador.mall.R
import com.garlador.mall.controller.EmptyRecyclerView
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.toolbarview.BaseToolbar
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.CountryData
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tylersuehr.esr.ContentItemLoadingStateFactory
import com.tylersuehr.esr.EmptyStateRecyclerView
import com.tylersuehr.esr.TextStateDisplay

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

/**
 * GONE removes the view from layout so it takes no space, unlike invisible() below, which keeps
 * its space.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * The Handler is bound to the main looper, so the runnable runs on the UI thread after delaymills
 * milliseconds, whichever thread makes the call.
 */
fun postDealyed(runnable: Runnable, delaymills: Long) {
    Handler(Looper.getMainLooper()).postDelayed(runnable, delaymills)

}

/**
 * Looks up the child with id toolbarCenter inside this toolbar and gives it the back icon when
 * isBack is true, or the close icon when it is false.
 */
internal fun CenterTitleToolbar.setNavigationIcon(isBack: Boolean) {
    if (isBack) {
        this.findViewById<CenterTitleToolbar>(R.id.toolbarCenter).setNavigationIcon(R.mipmap.ic_back)
    } else {
        this.findViewById<CenterTitleToolbar>(R.id.toolbarCenter).setNavigationIcon(R.mipmap.ic_close)
    }
}

/**
 * Must be assigned before its first read, since reading an unassigned lateinit throws
 * UninitializedPropertyAccessException.
 */
internal lateinit var freshchatUser: FreshchatUser
internal val EMAIL_PATTERN = Pattern.compile(
    "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
        "\\@" +
        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
        "(" +
        "\\." +
        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
        ")+"
)

/**
 * The single progress dialog shared by ShowProgressDialog and HideProgressDialog, so one screen's
 * hide call also closes a dialog that another call opened.
 */
internal var SpinKitProgressDialog: Dialog? = null

/**
 * Configures the toolbar with id toolbarCenter with a listener, a title, and the back icon and its
 * visibility. When showHome is true, it also becomes the activity's support action bar. The layout
 * must contain that id, because findViewById otherwise returns null and the first call on it
 * throws.
 */
internal fun AppCompatActivity.setUpToolbar(
    onOptionItem: BaseToolbar.OnOptionItemClickListener,
    toolbarTitle: String,
    isBack: Boolean,
    showHome: Boolean
) {
    findViewById<CenterTitleToolbar>(R.id.toolbarCenter).setOnOptionItemClickListener(onOptionItem)
    findViewById<CenterTitleToolbar>(R.id.toolbarCenter).setTitle(toolbarTitle)
    if (isBack) {
        findViewById<CenterTitleToolbar>(R.id.toolbarCenter).setNavigationIcon(R.mipmap.ic_back)
        findViewById<CenterTitleToolbar>(R.id.toolbarCenter).setBackVisible(true)
    } else {
        findViewById<CenterTitleToolbar>(R.id.toolbarCenter).setBackVisible(false)
    }
    if (showHome) {
        this.setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.toolbarCenter))
        // Re-applies the action bar's current display options, so nothing changes on screen. Both
        // !! throw if setSupportActionBar left no action bar.
        this.supportActionBar!!.setDisplayOptions(supportActionBar?.displayOptions!!)
    }
}

/**
 * Does the same as the overload above but attaches no option-item listener.
 */
internal fun AppCompatActivity.setUpToolbar(
    toolbarTitle: String,
    isBack: Boolean,
    showHome: Boolean
) {
    findViewById<CenterTitleToolbar>(R.id.toolbarCenter).setTitle(toolbarTitle)
    if (isBack) {
        findViewById<CenterTitleToolbar>(R.id.toolbarCenter).setNavigationIcon(R.mipmap.ic_back)
        findViewById<CenterTitleToolbar>(R.id.toolbarCenter).setBackVisible(true)
    } else {
        findViewById<CenterTitleToolbar>(R.id.toolbarCenter).setBackVisible(false)
    }
    if (showHome) {
        this.setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.toolbarCenter))
        this.supportActionBar!!.setDisplayOptions(supportActionBar?.displayOptions!!)
    }
}


/**
 * Returns whether a connection exists and also shows an explanatory dialog when offline, so a
 * caller can simply stop on false without showing its own message.
 */
internal fun Context.isNetworkConnectionAvailable(): Boolean {
    if (this.CheckInternetConnection()) {
        Log.d("Network", "Connected")
        return true
    } else {
        val title: String = resources.getString(R.string.no_connection)
        val message: String = resources.getString(R.string.turn_on_connection)
        this.CheckNetworkConnectionDialog(title, message)
        Log.d("Network", "Not Connected")
        return false
    }
}

/**
 * Counts as connected only when an active network exists and reports isConnected; a null active
 * network means offline.
 */
internal fun Context.CheckInternetConnection(): Boolean {
    val connectivityManager: ConnectivityManager =
        (this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
    return activeNetwork != null && activeNetwork.isConnected
}

/**
 * Shows a single-button alert whose OK button only dismisses it. The context must be able to host
 * a window, such as an activity.
 */
internal fun Context.CheckNetworkConnectionDialog(title: String, msg: String) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(msg)
    builder.setNegativeButton(
        getString(R.string.ok),
        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    val alert: AlertDialog = builder.create()
    alert.show()
}

/**
 * Starts ourClass with an empty intent. When isFinish is true, the current activity finishes right
 * after the start call, so Back from the new screen does not return here.
 */
internal fun Activity.NewIntent(
    ourClass: Class<*>,
    isFinish: Boolean
) {
    val intent = Intent(this, ourClass)
    this.startActivity(intent)
    if (isFinish) {
        this.finish()
    }
}

/**
 * Starts ourClass and finishes this activity only when isFinish is true.
 */
internal fun Activity.NewIntentWithAnimation(
    ourClass: Class<*>,
    isAnimation: Boolean = false,
    isFinish: Boolean = false
) {
    val intent = Intent(this, ourClass)
    this.startActivity(intent)
    if (isFinish) {
        this.finish()
    }
}

/**
 * NEW_TASK combined with CLEAR_TASK removes every activity already in the task, so the target
 * becomes the only one and Back from it leaves the app.
 */
internal fun Activity.NewIntentWithAnimationClearTop(
    ourClass: Class<*>,
    isAnimation: Boolean

) {
    val intent = Intent(this, ourClass)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    this.startActivity(intent)
}

/**
 * Stores the Boolean under INTENT_DATA, so the receiver must read it with getBooleanExtra under
 * the same key.
 */
internal fun Activity.NewIntentWithData(
    ourClass: Class<*>, data: Boolean,
    isAnimation: Boolean
) {
    val intent = Intent(this, ourClass)
    intent.putExtra(INTENT_DATA, data)
    this.startActivity(intent)

}

/**
 * Sends the string under the literal key "IntentDataModel", not INTENT_DATA, so the target must
 * read that exact key.
 */
internal fun Activity.NewIntentWithDataModel(
    ourClass: Class<*>, data: String,
    isAnimation: Boolean
) {
    val intent = Intent(this, ourClass)
    intent.putExtra("IntentDataModel", data)
    this.startActivity(intent)

}

/**
 * Starts the target and then calls finishAffinity, which finishes this activity and every activity
 * below it in the task that shares its affinity, so Back from the target does not lead to any of
 * them.
 */
internal fun Activity.NewIntentWithDataModel(
    ourClass: Class<*>, data: String,
    isAnimation: Boolean,
    finishAllPrevius: Boolean
) {
    val intent = Intent(this, ourClass)
    intent.putExtra("IntentDataModel", data)

    this.startActivity(intent)
    this.finishAffinity()

}

/**
 * Works the same way as the overload above but puts the string under the literal key "OPEN_FRG".
 */
internal fun Activity.NewIntentWithDataModelStaticKey(
    ourClass: Class<*>, data: String,
    isAnimation: Boolean,
    finishAllPrevius: Boolean
) {
    val intent = Intent(this, ourClass)
    intent.putExtra("OPEN_FRG", data)

    this.startActivity(intent)
    this.finishAffinity()

}


/**
 * Stores a nullable string under INTENT_DATA; a null value reaches the receiver as a missing
 * string, and getStringExtra returns null for it.
 */
internal fun Activity.NewIntentWithData(
    ourClass: Class<*>, data: String?,
    isAnimation: Boolean
) {
    val intent = Intent(this, ourClass)
    intent.putExtra(INTENT_DATA, data)
    this.startActivity(intent)
}
/**
 * HashMap is Serializable, so this call resolves to putExtra(String, Serializable). The receiver
 * gets the map back with getSerializableExtra and a cast, and every value must itself be
 * serializable for the map to be written.
 */
internal fun Activity.NewIntentWithData(
    ourClass: Class<*>, data: HashMap<String, *>,
    isAnimation: Boolean = false, isFinish: Boolean = false
) {
    val intent = Intent(this, ourClass)
    intent.putExtra(INTENT_DATA, data)
    this.startActivity(intent)
    if (isFinish) {
        this.finish()
    }
}


/**
 * The result comes back to this activity's onActivityResult tagged with requestCode.
 */
internal fun Activity.startActivityforResult(
    aClass: Class<*>,
    requestCode: Int,
    isAnimation: Boolean
) {
    val intent = Intent(this, aClass)
    startActivityForResult(intent, requestCode)
}

/**
 * Sends the string under INTENT_DATA and waits for a result tagged with requestCode.
 */
internal fun Activity.startActivityforResultWithData(
    aClass: Class<*>,
    requestCode: Int,
    data: String,
    isAnimation: Boolean
) {
    val intent = Intent(this, aClass)
    intent.putExtra(INTENT_DATA, data)
    startActivityForResult(intent, requestCode)
}

/**
 * The key "CHECk_FROM" is case-sensitive, so the receiver must use exactly this spelling.
 */
internal fun Activity.startActivityforResultWithDataStaticKey(
    aClass: Class<*>,
    requestCode: Int,
    data: String,
    isAnimation: Boolean
) {
    val intent = Intent(this, aClass)
    intent.putExtra("CHECk_FROM", data)
    startActivityForResult(intent, requestCode)
}

/**
 * Uses the same "CHECk_FROM" key, but starts the target without expecting a result and then
 * finishes this activity.
 */
internal fun Activity.startActivityWithDataStaticKey(
    aClass: Class<*>,
    data: String
) {
    val intent = Intent(this, aClass)
    intent.putExtra("CHECk_FROM", data)
    this.startActivity(intent)
    finish()
}

/**
 * Sends the map as a Serializable under INTENT_DATA, as the NewIntentWithData map overload does,
 * but expects a result.
 */
internal fun Activity.startActivityforResultWithData(
    aClass: Class<*>,
    requestCode: Int,
    data: HashMap<String, *>,
    isAnimation: Boolean
) {
    val intent = Intent(this, aClass)
    intent.putExtra(INTENT_DATA, data)
    startActivityForResult(intent, requestCode)
}

//  Just Pass any Key eith String data Value
internal fun Activity.startActivityforResultWithDataKeyValue(
    aClass: Class<*>,
    requestCode: Int,
    @Suppress("UNUSED_PARAMETER") isAnimation: Boolean, Key: String, Value: String
) {
    val intent = Intent(this, aClass)
    intent.putExtra(Key, Value)
    startActivityForResult(intent, requestCode)
}


/**
 * When isDrawable is true, image is a drawable resource name that getImage resolves to an id, and
 * it loads with no placeholder or crop. Otherwise image is a URL or path, loaded center-cropped
 * with ic_no_icon as both placeholder and error image.
 */
internal fun Context.LoadImage(isDrawable: Boolean, image: String, imageView: ImageView) {
    val requestOptions =
        RequestOptions().centerCrop().placeholder(R.mipmap.ic_no_icon).error(R.mipmap.ic_no_icon)
    if (isDrawable) {
        Glide.with(this).load(getImage(image)).into(imageView)
    } else {
        Glide.with(this).load(image).apply(requestOptions)
            .into(imageView)
    }
}

/**
 * Splits on isDrawable the same way as LoadImage above; only the URL branch gets the circle crop
 * and the ic_no_icon fallbacks.
 */
internal fun Context.LoadRoundImage(isDrawable: Boolean, image: String, imageView: ImageView) {
    val requestOptions =
        RequestOptions().centerCrop().optionalCircleCrop().placeholder(R.mipmap.ic_no_icon)
            .error(R.mipmap.ic_no_icon)
    if (isDrawable) {
        Glide.with(this).load(getImage(image)).into(imageView)
    } else {
        Glide.with(this).load(image).apply(requestOptions)
            .into(imageView)
    }
}

/**
 * Looks the name up among this package's drawable resources; getIdentifier returns 0 when no
 * resource has that name.
 */
internal fun Context.getImage(imageName: String): Int {
    return resources.getIdentifier(imageName, "drawable", packageName)
}

/**
 * Every toast in this file goes through CustomToastMessage, so all of them share the custom
 * layout.
 */
internal fun Context.ToastMessage(message: String) {
    CustomToastMessage(message)
}

/**
 * Inflates custom_toast with no parent and shows it as a short toast. The layout must contain a
 * TextView with id customToastText, or the lookup returns null and the text assignment throws.
 */
internal fun Context.CustomToastMessage(message: String) {
    val li: LayoutInflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val view1: View = li.inflate(R.layout.custom_toast, null)
    val toast1: Toast = Toast(this)
    toast1.duration = Toast.LENGTH_SHORT
    view1.findViewById<TextView>(R.id.customToastText).text = message
    toast1.view = view1
    toast1.show()
}

internal fun Context.IgnoreSpaceInPassword(editTextPassword: EditText) {
    // Removes spaces as they are typed; for example, typing "ab c" leaves "abc", with the cursor
    // at the end and a warning toast.
    editTextPassword.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            if (editTextPassword.text.toString().contains(" ")) {
                // setText re-enters this watcher, but the second pass finds no space and does
                // nothing, so the change does not loop.
                editTextPassword.setText(editTextPassword.text.toString().replace(" ".toRegex(), ""))
                // setText moves the cursor back to the start, so it is placed after the last
                // character again.
                editTextPassword.setSelection(editTextPassword.text.length)
                ToastMessage(resources.getString(R.string.space_not_allowed))
            }
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    })
}

/**
 * Sets the layout manager and attaches a divider decoration that leaves no gap under the last
 * item. The decoration it returns is built separately and is not attached here.
 */
internal fun Context.DivideCell(
    recyclerView: RecyclerView,
    linearLayoutManager: LinearLayoutManager
): DividerItemDecoration {
    recyclerView.layoutManager = linearLayoutManager
    //  FOr divide Cell

    val drawable1: Drawable? =
        ContextCompat.getDrawable(this, R.drawable.divider_cell_line)
    // Takes its orientation from a new default LinearLayoutManager, which is vertical.
    val dividerItemDecoration =
        DividerItemDecoration(this, LinearLayoutManager(this).orientation)
    dividerItemDecoration.setDrawable(drawable1!!)
    recyclerView.addItemDecoration(
        object : DividerItemDecoration(this, linearLayoutManager.orientation) {
            init {
                // The init block runs after the superclass constructor, so this drawable replaces
                // the default list divider before the first layout.
                ContextCompat.getDrawable(this@DivideCell, R.drawable.divider_cell_line)?.let { setDrawable(it) }
            }

            // no divider after the last item
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Compares the adapter position with itemCount - 1. With 5 items, position 4 gets
                // an empty offset rectangle and positions 0 to 3 get the normal divider gap.
                if (parent.getChildAdapterPosition(view) == linearLayoutManager.itemCount - 1) {
                    outRect.setEmpty()
                } else {
                    super.getItemOffsets(outRect, view, parent, state)
                }
            }
        }
    )

    return dividerItemDecoration

}

/**
 * Styles the query field inside the SearchView, found by the id search_src_text: 15sp text and no
 * padding. With isColoredHint, the hint and the typed text both turn white.
 */
internal fun Context.SearchIcon(searchView: SearchView, isColoredHint: Boolean) {
    val iconSmall =
        searchView.findViewById<TextView>(R.id.search_src_text)
    iconSmall.textSize = 15f
    iconSmall.setPadding(0, 0, 0, 0)
    if (isColoredHint) {
        // Html.fromHtml wraps the localized search string in a white font tag, so the hint shows
        // in white.
        searchView.queryHint = Html.fromHtml(
            "<font color = " + "#ffffff" + ">" +
                    resources.getString(R.string.search) + "</font>"
        )
        val searchEditText = searchView.findViewById<EditText>(R.id.search_src_text)
        searchEditText.setTextColor(resources.getColor(R.color.colorWhite))
    }
}


/**
 * DiskCacheStrategy.ALL keeps both the downloaded source and the transformed result on disk, so a
 * repeat load of the same URL, even at another size, is served from the cache. Every Glide helper
 * below uses the same strategy.
 */
internal fun Context.LoadResImageSquare(imgUrl: String, img: SquareImageView) {
    Glide.with(this)
        .load(imgUrl)
        .placeholder(R.drawable.ic_loading_image)
        .error(R.drawable.ic_no_image)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .into(img)
}

/**
 * Applies a center crop and then a circle crop, with the placeholder and error drawables given by
 * the caller as resource ids.
 */
internal fun Context.LoadRoundImage(imgUrl: String, img: ImageView, place: Int, error: Int) {
    Glide.with(this)
        .load(imgUrl)
        .placeholder(place)
        .error(error)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .centerCrop()
        .circleCrop()
        .into(img)
}

/**
 * Loads the URL center-cropped, with the loading image as placeholder and the no-image drawable on
 * error.
 */
internal fun Context.loadImageTrandingPro(imgUrl: String, img: ImageView) {
    Glide.with(this)
        .load(imgUrl)
        .placeholder(R.drawable.ic_loading_image)
        .error(R.drawable.ic_no_image)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .centerCrop()
        .into(img)
}


/**
 * Sets neither a placeholder nor an error image, so the view keeps its current content until the
 * load finishes and keeps it if the load fails.
 */
internal fun Context.loadImageTopBottomBanner(imgUrl: String, img: ImageView) {
    Glide.with(this)
        .load(imgUrl)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .centerCrop()
        .into(img)
}

/**
 * isRound adds a circle crop; otherwise no crop is applied, so the view's scale type decides how
 * the image fits.
 */
internal fun Context.LoadImage(imgUrl: String, img: ImageView, isRound: Boolean) {

    if (isRound) {
        Glide.with(this)
            .load(imgUrl)
            .circleCrop()
            .placeholder(R.drawable.ic_loading_image)
            .error(R.drawable.ic_no_image)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .into(img)
    } else {
        Glide.with(this)
            .load(imgUrl)
            .placeholder(R.drawable.ic_loading_image)
            .error(R.drawable.ic_no_image)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .into(img)
    }
}


/**
 * Works like LoadImage with isRound but shows no placeholder while loading, only the no-image
 * drawable on failure.
 */
internal fun Context.LoadImageProDetails(imgUrl: String, img: ImageView, isRound: Boolean) {
    if (isRound) {
        Glide.with(this)
            .load(imgUrl)
            .circleCrop()
            .error(R.drawable.ic_no_image)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .into(img)
    } else {
        Glide.with(this)
            .load(imgUrl)
            .error(R.drawable.ic_no_image)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .into(img)
    }
}

/**
 * Loads into img. On failure, the separate imgLoading view gets the dashboard fallback image,
 * while img gets no error drawable because none is configured. Both callbacks return false, so
 * Glide goes on with its usual handling of the target.
 */
internal fun Context.loadImageProDetailsNew(imgUrl: String, img: ImageView, imgLoading: ImageView) {
    Glide.with(this)
        .load(imgUrl)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .addListener(object : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: com.bumptech.glide.request.target.Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: com.bumptech.glide.request.target.Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                imgLoading.setImageResource(R.drawable.ic_no_image_dashbord)
                return false
            }
        })
        .into(img)

}


/**
 * Overload for SquareImageView that loads center-cropped with the loading and no-image drawables;
 * it behaves like the ImageView overload below.
 */
internal fun Context.LoadImage(imgUrl: String, img: SquareImageView) {
    Glide.with(this)
        .load(imgUrl)
        .placeholder(R.drawable.ic_loading_image)
        .error(R.drawable.ic_no_image)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .centerCrop()
        .into(img)

}


internal fun Context.LoadImage(imgUrl: String, img: ImageView) {
    Glide.with(this)
        .load(imgUrl)
        .placeholder(R.drawable.ic_loading_image)
        .error(R.drawable.ic_no_image)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .centerCrop()
        .into(img)

}

/**
 * Adds a cross-fade from the placeholder to the loaded image; the other options match
 * LoadImage(String, ImageView).
 */
internal fun Context.LoadImageWithCrossFade(imgUrl: String, img: ImageView) {
    Glide.with(this)
        .load(imgUrl)
        .placeholder(R.drawable.ic_loading_image)
        .error(R.drawable.ic_no_image)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .centerCrop()
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(img)

}

/**
 * Shows no placeholder and uses the dashboard no-image drawable on error, loaded center-cropped.
 */
internal fun Context.LoadImageNoPlaceHolder(imgUrl: String, img: ImageView) {
    Glide.with(this)
        .load(imgUrl)
        .error(R.drawable.ic_no_image_dashbord)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .centerCrop()
        .into(img)
}
/**
 * Works like LoadImageNoPlaceHolder but applies no crop transformation.
 */
internal fun Context.LoadImageNoPlaceHolderGif(imgUrl: String, img: ImageView) {
    Glide.with(this)
        .load(imgUrl)
        .error(R.drawable.ic_no_image_dashbord)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .into(img)
}


/**
 * Loads a drawable resource id through Glide, with the placeholder and error resources chosen by
 * the caller.
 */
internal fun Context.LoadImage(imgUrl: Int, img: ImageView, place: Int, error: Int) {
    Glide.with(this)
        .load(imgUrl)
        .placeholder(place)
        .error(error)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .into(img)

}

internal fun Context.LoadImage(imgUrl: String, img: ImageView, place: Int, error: Int) {
    Glide.with(this)
        .load(imgUrl)
        .placeholder(place)
        .error(error)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .into(img)

}

/**
 * Loads a resource id through Glide with the loading and no-image drawables and no crop.
 */
internal fun Context.LoadImage(imgUrl: Int, img: ImageView) {
    Glide.with(this)
        .load(imgUrl)
        .placeholder(R.drawable.ic_loading_image)
        .error(R.drawable.ic_no_image)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .into(img)

}

/**
 * Sets the resource directly and synchronously, without Glide, so there is no placeholder, caching
 * or crop.
 */
fun Context.LoadImageDrawable(imgUrl: Int, img: ImageView) {
    img.setImageResource(imgUrl)
}


/**
 * Overload for a local file, with the same isRound branching as the String overload.
 */
internal fun Context.LoadImage(imgUrl: File, img: ImageView, isRound: Boolean) {

    if (isRound) {
        Glide.with(this)
            .load(imgUrl)
            .circleCrop()
            .placeholder(R.drawable.ic_loading_image)
            .error(R.drawable.ic_no_image)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .into(img)
    } else {
        Glide.with(this)
            .load(imgUrl)
            .placeholder(R.drawable.ic_loading_image)
            .error(R.drawable.ic_no_image)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .into(img)
    }
}

/**
 * Overload for a content or file Uri, with the standard placeholder and error drawables and no
 * crop.
 */
internal fun Context.LoadImage(imgUri: Uri, img: ImageView) {

    Glide.with(this)
        .load(imgUri)
        .placeholder(R.drawable.ic_loading_image)
        .error(R.drawable.ic_no_image)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .into(img)
}

/**
 * Loads a resource id with the standard placeholder and error drawables.
 */
internal fun Context.LoadResImage(imgUrl: Int, img: ImageView) {
    Glide.with(this)
        .load(imgUrl)
        .placeholder(R.drawable.ic_loading_image)
        .error(R.drawable.ic_no_image)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .into(img)
}

/**
 * Uses reflection to find a static field with exactly this name in the generated R.drawable class
 * and reads its int id. Any failure, such as a missing field, is logged and gives -1.
 */
fun getResId(drawableName: String): Int {
    return try {
        val res: Field = R.drawable::class.java.getField(drawableName)
        res.getInt(null)
    } catch (e: Exception) {
        Log.e("CountryCodePicker", "Failure to get drawable id.", e)
        -1
    }
}

/**
 * Finishes the activity only when isFinish is true.
 */
internal fun Activity.NextPreviousAnimation(
    @Suppress("UNUSED_PARAMETER") isAnimation: Boolean,
    isFinish: Boolean
) {
    if (isFinish) {
        this.finish()
    }
}

/**
 * Finishes the activity only when isFinish is true.
 */
internal fun Activity.fadInOutAnimation(
    isFinish: Boolean
) {
    if (isFinish) {
        this.finish()
    }
}

/**
 * Swaps both the input type variation and the transformation method together, then puts the cursor
 * back at the end of the text.
 */
internal fun PasswordFieldHideShow(editText: EditText, isVisible: Boolean) {
    if (isVisible) {
        editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        editText.setSelection(editText.text.length)
    } else {
        editText.inputType =
            InputType.TYPE_TEXT_VARIATION_PASSWORD
        editText.transformationMethod = PasswordTransformationMethod.getInstance()
        editText.setSelection(editText.text.length)
    }
}


/**
 * Does the same as the overload above, then loads lato_regular.ttf from assets and applies it.
 * createFromAsset throws if that asset path does not exist.
 */
internal fun PasswordFieldHideShow(context: Context,editText: EditText, isVisible: Boolean) {
    if (isVisible) {
        editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        editText.setSelection(editText.text.length)
    } else {
        editText.inputType =
            InputType.TYPE_TEXT_VARIATION_PASSWORD
        editText.transformationMethod = PasswordTransformationMethod.getInstance()
        editText.setSelection(editText.text.length)
    }

    val custom_font: Typeface =
        Typeface.createFromAsset(context.assets, "font/lato_regular.ttf")

    editText.typeface = custom_font

}

/**
 * Shows textView while the field holds any text and hides it with GONE once the field is empty.
 * The check runs in onTextChanged, so it follows every edit, including pasted or cleared text.
 */
internal fun EditTextTypeListener(editText: EditText, textView: TextView) {
    editText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int
        ) {
            if (s.isNotEmpty()) {
                textView.visibility = View.VISIBLE
            } else {
                textView.visibility = View.GONE
            }
        }

        override fun afterTextChanged(s: Editable) {}
    })
}

/**
 * Decides by comparing the current label with the literal strings "Show" and "Hide", while the new
 * label comes from the show and hide string resources. A label that matches neither literal leaves
 * both the field and the label unchanged.
 */
internal fun Context.TextHideShowPassword(textView: TextView, editText: EditText) {
    if (TextUtils.equals(textView.text, "Show")) {
        PasswordFieldHideShow(editText, true)
        textView.text = resources.getString(R.string.hide)
    } else if (TextUtils.equals(textView.text, "Hide")) {
        PasswordFieldHideShow(editText, false)
        textView.text = resources.getString(R.string.show)
    }
}

/**
 * Uses the view's application window token for both directions: SHOW_FORCED toggles the keyboard
 * open, and hideSoftInputFromWindow closes it.
 */
internal fun Context.ShowHideKeyBoard(viw: View, isHideShow: Boolean) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    //if isHideShow = true show KeyBoard  other wise false
    if (isHideShow) {
        imm.toggleSoftInputFromWindow(viw.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
    } else {
        imm.hideSoftInputFromWindow(viw.applicationWindowToken, 0)
    }
}



/**
 * Debounces clicks: the first call disables clicks for 900 ms, and postDelayed turns them back on.
 * Calls made while clicks are disabled return at once and schedule nothing, so the 900 ms always
 * counts from the first call.
 */
internal fun View.onTwiceClick() {
    if (!isClickable) {
        return
    }
    isClickable = false
    postDelayed({
        isClickable = true
    }, 900)
}

var mLastClickTime: Long = 0

/**
 * Works the same as onTwiceClick but blocks clicks for 3000 ms.
 */
internal fun View.onTwiceClickForPlaceOrder() {
    if (!isClickable) {
        return
    }
    isClickable = false
    postDelayed({
        isClickable = true
    }, 3000)
}


/**
 * color is a color resource id, resolved through ContextCompat so the current theme applies.
 */
internal fun Context.TextColor(textView: TextView, color: Int) {
    textView.setTextColor(ContextCompat.getColor(this, color))
}

/**
 * color is passed to setBackgroundResource, so it must be a drawable or color resource id, not an
 * ARGB value.
 */
internal fun BackgroundResource(viw: View, color: Int) {
    viw.setBackgroundResource(color)
}


/**
 * Mode values: 0 gives a default vertical list, NOTIFICATION (1) a vertical list, LIST (2) a
 * horizontal list and GRID (3) a four-column grid. Any other value leaves the current layout
 * manager in place. GALLERY and FEED hold the values 1 and 2, so passing them picks the same
 * layouts.
 */
internal fun Context.setLinearLayoutManager(recyclerView: RecyclerView, orientation: Int) {
    when (orientation) {
        0 -> {
            recyclerView.layoutManager = LinearLayoutManager(this)
        }
        NOTIFICATION -> {
            recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        }
        LIST -> {
            recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        }
        GRID -> {
            // Four columns, with horizontal and vertical dividers. Every call adds both
            // decorations again, so repeated calls on one list stack dividers.
            recyclerView.layoutManager = GridLayoutManager(this, 4)

            val itemDecorator = DividerItemDecoration(recyclerView.context, DividerItemDecoration.HORIZONTAL)
            val drawable1: Drawable? =
                ContextCompat.getDrawable(this, R.drawable.grid_line_divider)
            itemDecorator.setDrawable(drawable1!!)
            recyclerView.addItemDecoration(itemDecorator)

            val itemDecorator1 = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
            val drawable2: Drawable? =
                ContextCompat.getDrawable(this, R.drawable.grid_line_divider)
            itemDecorator1.setDrawable(drawable2!!)
            recyclerView.addItemDecoration(itemDecorator1)

        }
    }
}

/**
 * Applies the same mode mapping as setLinearLayoutManager to an EmptyRecyclerView, and GRID
 * likewise adds both divider decorations again on every call.
 */
internal fun Context.EmptysetLinearLayoutManager(context: Context,recyclerView: EmptyRecyclerView, orientation: Int) {
    when (orientation) {
        0 -> {
            recyclerView.layoutManager = LinearLayoutManager(this)
        }
        NOTIFICATION -> {
            recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        }
        LIST -> {
            recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        }
        GRID -> {
            recyclerView.layoutManager = GridLayoutManager(this, 4)

            val itemDecorator = DividerItemDecoration(recyclerView.context, DividerItemDecoration.HORIZONTAL)
            val drawable1: Drawable? =
                ContextCompat.getDrawable(this, R.drawable.grid_line_divider)
            itemDecorator.setDrawable(drawable1!!)
            recyclerView.addItemDecoration(itemDecorator)

            val itemDecorator1 = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
            val drawable2: Drawable? =
                ContextCompat.getDrawable(this, R.drawable.grid_line_divider)
            itemDecorator1.setDrawable(drawable2!!)
            recyclerView.addItemDecoration(itemDecorator1)

        }
    }
}
//setGridLayoutManagerWithLine
internal fun Context.setGridLayoutManagerWithLine(recyclerView: RecyclerView, columns: Int) {
    recyclerView.layoutManager = GridLayoutManager(this, columns, RecyclerView.HORIZONTAL, false)
    val itemDecorator = DividerItemDecoration(recyclerView.context, DividerItemDecoration.HORIZONTAL)
    val drawable1: Drawable? =
        ContextCompat.getDrawable(this, R.drawable.grid_line_divider)
    itemDecorator.setDrawable(drawable1!!)
    recyclerView.addItemDecoration(itemDecorator)

    val itemDecorator1 = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
    val drawable2: Drawable? =
        ContextCompat.getDrawable(this, R.drawable.grid_line_divider)
    itemDecorator1.setDrawable(drawable2!!)
    recyclerView.addItemDecoration(itemDecorator1)


}
// Grid With Line
internal fun Context.setGridLayoutManagerWithLine(recyclerView: RecyclerView, isHorizontal: Boolean, columns: Int) {
    // isHorizontal = true builds a vertically scrolling grid, and false builds a horizontally
    // scrolling one. The span count is columns in the first case and rows in the second, and
    // dividers stack on repeated calls.
    if (isHorizontal) {
        recyclerView.layoutManager = GridLayoutManager(this, columns, RecyclerView.VERTICAL, false)
    } else {
        recyclerView.layoutManager = GridLayoutManager(this, columns, RecyclerView.HORIZONTAL, false)
    }

    val itemDecorator = DividerItemDecoration(recyclerView.context, DividerItemDecoration.HORIZONTAL)
    val drawable1: Drawable? =
        ContextCompat.getDrawable(this, R.drawable.grid_line_divider)
    itemDecorator.setDrawable(drawable1!!)
    recyclerView.addItemDecoration(itemDecorator)

    val itemDecorator1 = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
    val drawable2: Drawable? =
        ContextCompat.getDrawable(this, R.drawable.grid_line_divider)
    itemDecorator1.setDrawable(drawable2!!)
    recyclerView.addItemDecoration(itemDecorator1)


}
// Grid Without Line
internal fun Context.setGridLayoutManager(recyclerView: RecyclerView, isHorizontal: Boolean, columns: Int) {
    // Uses the same isHorizontal mapping as the function above but adds no dividers, so repeated
    // calls only replace the layout manager.
    if (isHorizontal) {
        recyclerView.layoutManager = GridLayoutManager(this, columns, RecyclerView.VERTICAL, false)
    } else {
        recyclerView.layoutManager = GridLayoutManager(this, columns, RecyclerView.HORIZONTAL, false)
    }
}


/**
 * Shows a toast only for a 204 code; every other error code passes silently.
 */
internal fun Context.logError(e: ANError) {
    if (e.errorCode == 204) {
        val statusMsg = getString(R.string.data_not_found)
        ToastMessage(statusMsg)
    }
}

/**
 * Only writes to the log. A non-zero ANError code logs the code, body and detail; a zero code
 * carries no HTTP status, so only the detail is logged. Any other Throwable logs its message.
 */
internal fun Context.logErrorThrowable(e: Throwable) {
    if (e is ANError) {
        if (e.errorCode != 0) {
            Log.e(ON_ERROR_TAG, "onError errorCode : ${e.errorCode}")
            Log.e(ON_ERROR_TAG, "onError errorBody : ${e.errorBody}")
            Log.e(ON_ERROR_TAG, "onError errorDetail : ${e.errorDetail}")
        } else {
            Log.e(ON_ERROR_TAG, "onError errorDetail : ${e.errorDetail}")
        }
    } else {
        Log.e(ON_ERROR_TAG, "onError errorMessage : ${e.message}")
    }
}
/**
 * Reads the status from the raw OkHttp response; only 204 produces a toast.
 */
internal fun Context.logHttpError(e: ANResponse<*>) {
    if (e.okHttpResponse.code() == 204) {
        val statusMsg = getString(R.string.data_not_found)
        ToastMessage(statusMsg)
    }
}


/**
 * A non-zero code is logged and then mapped by statusMessage. For example, 503 shows the
 * service_unavailable toast, while 499 maps to null and returns without a toast. A zero code has
 * no HTTP status, so only the detail is logged.
 */
internal fun Context.onError(error: ANError) {
    if (error.errorCode != 0) {
        Log.d("ErrorAPI", "onError errorCode : " + error.errorCode)
        Log.d("ErrorAPI", "onError errorBody : " + error.errorBody)
        Log.d("ErrorAPI", "onError errorDetail : " + error.errorDetail)
        val statusMsg = statusMessage(error.errorCode, error) ?: return
        ToastMessage(statusMsg)

    } else {
        Log.d("ErrorAPI", "onError errorDetail : " + error.errorDetail)
    }
}

/**
 * The message shown for an HTTP status code, or null for a code with no message; onError and
 * CheckResponseCode share it.
 */
internal fun Context.statusMessage(code: Int, error: ANError? = null): String? {
    // Only the listed codes have a message, and the unlisted ones fall to null. Code 0 maps to the
    // generic retry message, but onError never passes 0 here.
    return when (code) {
            0 -> {
               getString(R.string.something_went_wrong_please_try_again)
            }
            100 -> {
                getString(R.string.continues)
            }
            101 -> {
                getString(R.string.switching_protocols)
            }
            103 -> {
                getString(R.string.early_hints)
            }
            200 -> {
                getString(R.string.ok)
            }
            201 -> {
                getString(R.string.created)
            }
            202 -> {
                getString(R.string.accepted)
            }
            203 -> {
                getString(R.string.non_authoritative_information)
            }
            // 204 and 404 share the data_not_available string.
            204 -> {
                getString(R.string.data_not_available)
            }
            205 -> {
                getString(R.string.reset_content)
            }
            206 -> {
                getString(R.string.partial_content)
            }
            300 -> {
                getString(R.string.multiple_choices)
            }
            301 -> {
                getString(R.string.moved_permanently)
            }
            302 -> {
                getString(R.string.found)
            }
            303 -> {
                getString(R.string.see_other)
            }
            304 -> {
                getString(R.string.not_modified)
            }
            307 -> {
                getString(R.string.temporary_redirect)
            }
            308 -> {
                getString(R.string.permanent_redirect)
            }
            400 -> {
                getString(R.string.bad_request)
            }
            401 -> {
                getString(R.string.unauthorized)
            }
            402 -> {
                getString(R.string.payment_required)
            }
            403 -> {
                getString(R.string.forbidden)
            }
            404 -> {
                getString(R.string.data_not_available)
            }
            405 -> {
                getString(R.string.method_not_allowed)
            }
            406 -> {
                getString(R.string.not_acceptable)
            }
            407 -> {
                getString(R.string.proxy_authentication_required)
            }
            408 -> {
                getString(R.string.request_timeout)
            }
            409 -> {
                // 409 shows the HTTP reason phrase from the response (none without one) instead of a
                // local string.
                error?.response?.message()
            }
            410 -> {
                getString(R.string.gone)
            }
            411 -> {
                getString(R.string.length_required)
            }
            412 -> {
                getString(R.string.precondition_failed)
            }
            413 -> {
                getString(R.string.payload_too_large)
            }
            414 -> {
                getString(R.string.uri_too_long)
            }
            415 -> {
                getString(R.string.unsupported_media_type)
            }
            416 -> {
                getString(R.string.range_not_satisfiable)
            }
            417 -> {
                getString(R.string.expectation_failed)
            }
            418 -> {
                getString(R.string.im_a_teapot)
            }
            422 -> {
                getString(R.string.un_processable_entity)
            }
            425 -> {
                getString(R.string.too_early)
            }
            426 -> {
                getString(R.string.upgrade_required)
            }
            428 -> {
                getString(R.string.precondition_required)
            }
            429 -> {
                getString(R.string.too_many_requests)
            }
            431 -> {
                getString(R.string.request_header_fields_too_large)
            }
            451 -> {
                getString(R.string.unavailable_for_legal_reasons)
            }
            // A 500 status is reported as a failure to reach the server.
            500 -> {
                getString(R.string.fail_to_connect_server)
            }
            501 -> {
                getString(R.string.not_implemented)
            }
            502 -> {
                getString(R.string.bad_gateway)
            }
            503 -> {
                getString(R.string.service_unavailable)
            }
            504 -> {
                getString(R.string.gateway_timeout)
            }
            505 -> {
                getString(R.string.http_version_not_supported)
            }
            506 -> {
                getString(R.string.variant_also_negotiates)
            }
            507 -> {
                getString(R.string.insufficient_storage)
            }
            508 -> {
                getString(R.string.loop_detected)
            }
            511 -> {
                getString(R.string.network_authentication_required)
            }
            else -> {
                null
            }
        }
}


/**
 * isHorizontal = true gives a vertically scrolling staggered grid, and false a horizontal one.
 * columns is the number of spans across the scroll direction.
 */
internal fun Context.setStaggedLayoutManager(recyclerView: RecyclerView, isHorizontal: Boolean, columns: Int) {
    if (isHorizontal) {
        recyclerView.layoutManager = StaggeredGridLayoutManager(columns, RecyclerView.VERTICAL)
    } else {
        recyclerView.layoutManager = StaggeredGridLayoutManager(columns, RecyclerView.HORIZONTAL)
    }
}


/**
 * Builds an assets-scheme URL for a flag image; for "hk", the path ends in country/flag_hk.png.
 * The name is used as given, so its case must match the asset file name.
 */
internal fun getAssetsRes(assetsName: String): String {
    return "file:///android_asset/country/flag_$assetsName.png"
}

/**
 * Reads the asset line by line and joins the lines with no separator, so line breaks disappear. On
 * an IOException it returns "[]", so callers that parse JSON get an empty list.
 */
internal fun Context.ReadAssetsFile(filename: String): String {
    val s = StringBuilder()
    try {
        val reader = BufferedReader(

            InputStreamReader(this.assets.open(filename))
        )
        var mLine: String?
        while (reader.readLine().also { mLine = it } != null) {
            s.append(mLine)
        }
    } catch (e: IOException) {
        e.printStackTrace()
        return "[]"
    }
    return s.toString()
}

/**
 * While the shared dialog is showing, the call returns, so nested calls show a single spinner.
 * Otherwise it builds a new undecorated, transparent, non-cancelable dialog around the progress
 * layout. Any exception is printed and swallowed, so a failed show can leave the reference set to
 * a dialog that is not showing.
 */
internal fun Context.ShowProgressDialog() {
    try {
        if (SpinKitProgressDialog != null) {
            if (SpinKitProgressDialog!!.isShowing) {
                return
            }
        }
        SpinKitProgressDialog = Dialog(this)
        SpinKitProgressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        SpinKitProgressDialog!!.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        SpinKitProgressDialog!!.setContentView(R.layout.progress)
        SpinKitProgressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        SpinKitProgressDialog!!.window!!.setDimAmount(0.3f)
        SpinKitProgressDialog!!.setCancelable(false)
        // Copies the window's current attributes, changes only the size to wrap-content, and
        // assigns the copy back once show() has run.
        val wmlp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        wmlp.copyFrom(SpinKitProgressDialog!!.window!!.attributes)
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        SpinKitProgressDialog!!.show()
        SpinKitProgressDialog!!.window!!.attributes = wmlp
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Dismisses and clears the reference only while the dialog is showing. A dialog that exists but is
 * not showing keeps its reference until the next ShowProgressDialog replaces it.
 */
internal fun Context.HideProgressDialog() {
    try {
        if (SpinKitProgressDialog != null) {
            if (SpinKitProgressDialog!!.isShowing) {
                SpinKitProgressDialog!!.dismiss()
                SpinKitProgressDialog = null
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Returns false for null; otherwise the whole text must match EMAIL_PATTERN, so leading or
 * trailing spaces make it fail.
 */
internal fun Context.EmailValidaton(target: CharSequence?): Boolean {
    return if (target == null) {
        false
    } else {
        EMAIL_PATTERN.matcher(target).matches()
    }
}


/**
 * Gives the full weekday name in the default locale, such as "Monday" under English.
 */
internal fun Context.GetCurrentDay(): String {
    val s = SimpleDateFormat("EEEE").format(Date())
    return s.toString()
}

/**
 * Returns a new formatter on each call, because SimpleDateFormat keeps mutable parse state and is
 * unsafe to share across threads.
 */
internal fun GetDateFormat(): SimpleDateFormat {
    return SimpleDateFormat("dd-MM-yyyy")
}

/**
 * Returns today's date formatted as dd-MM-yyyy.
 */
internal fun GetCurrentDate(): String {
    var date: String
    date = GetDateFormat().format(Calendar.getInstance().time)
    return date
}

// string Date To Date
internal fun GetDateFromString(stringDate: String): Date? {
    // Throws ParseException when the text does not start with a dd-MM-yyyy date. Kotlin does not
    // force callers to catch it.
    return GetDateFormat().parse(stringDate)
}

/**
 * Returns the absolute whole-hour gap between two "hh:mm a" times. For "09:00 AM" and "05:30 PM",
 * the difference is 30,600,000 ms: days is 0 and hours is 8, so it returns 8. Swapping the two
 * arguments gives -8 hours and still returns 8.
 */
@Throws(ParseException::class)
internal fun GetHourFromTwoTime(time1: String, time2: String): Int {
    Log.e("Appoinmen=>","Opentime"+time1+"\n"+"closeTime"+time2)
    val timeDifference: Int
    val df = SimpleDateFormat("hh:mm a", Locale.US)
    val d1: Date = df.parse(time1)
    val d2: Date = df.parse(time2)
    val difference: Long = d2.time - d1.time

    // Integer division truncates toward zero, so a negative difference yields days = 0 and a
    // negative hours value.
    val days = (difference / (1000 * 60 * 60 * 24)).toInt()
    val hours = ((difference - 1000 * 60 * 60 * 24 * days) / (1000 * 60 * 60)).toInt()
    val min =
        (difference - 1000 * 60 * 60 * 24 * days - 1000 * 60 * 60 * hours).toInt() / (1000 * 60)
    // Takes the absolute value, so the order of the two arguments does not affect the result.
    timeDifference = if (hours < 0) {
        -hours
    } else {
        hours
    }
    return timeDifference

}

/**
 * Parses "dd-MM-yyyy hh:mm:ss aa" with US symbols and returns [year, MMM month abbreviation, dd].
 * An input dated 05-03 of some year gives that year, "Mar" and "05". A parse failure returns an
 * empty array, so callers must check the size before indexing.
 */
internal fun GetDayMonthYear(orderAt: String): Array<String> {
    val dateTemp = arrayOf("", "", "")
    val month_date = SimpleDateFormat("MMM", Locale.US)
    try {
        val df = SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa", Locale.US)
        val date = df.parse(orderAt) as Date
        val cal = Calendar.getInstance()
        cal.time = date
        val day = DateFormat.format("dd", date) as String
        val monthName: String = month_date.format(cal.time)
        val year = DateFormat.format("yyyy", date) as String
        dateTemp[0] = year
        dateTemp[1] = monthName
        dateTemp[2] = day
    } catch (e: ParseException) {
        e.printStackTrace()
        return arrayOf()
    }
    return dateTemp
}


/**
 * Returns true when the given "hh:mm a" time of day is later than the current clock time. Both
 * values are parsed with the same pattern, so they fall on the same base day and only the time of
 * day is compared.
 */
@Throws(ParseException::class)
internal fun isTimeCheck(time: String): Boolean {
    val pattern = "hh:mm a" //01:00 am
    val sdf = SimpleDateFormat(pattern)
    var date_Current: Date? = null
    val date: Date? = sdf.parse(time)
    val calendar = Calendar.getInstance()
    // AM_PM is 1 for PM and 0 for AM.
    if (calendar[Calendar.AM_PM] == 1) {
        // Calendar.HOUR runs from 0 to 11 and the minute is not zero-padded, so the current time
        // is rebuilt as text such as "3:7 PM" and parsed with the same formatter.
        date_Current = sdf.parse(calendar[Calendar.HOUR].toString() + ":" + calendar[Calendar.MINUTE].toString() + " PM")
    } else {
        date_Current = sdf.parse(calendar[Calendar.HOUR].toString() + ":" + calendar[Calendar.MINUTE].toString() + " AM")
    }

    return date!!.after(date_Current)
}

/**
 * Returns true when the dd-MM-yyyy date is today or later, and false for earlier or unparsable
 * dates.
 */
internal fun checkWeekWiseDate(str_Date: String): Boolean {

    val dateFormat = GetDateFormat()
    var bViewCountiue = false
    try {
        val strDate = dateFormat.parse(str_Date)
        val calendar = Calendar.getInstance()
        // Formatting today's date and parsing it back drops the time of day, so the comparison is
        // between two midnights.
        val date_Current = dateFormat.parse(dateFormat.format(calendar.time)) as Date

        if (date_Current.time <= strDate!!.time) {
            bViewCountiue = true
        }
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return bViewCountiue

}

/**
 * Upper-cases the network country ISO in the default locale. "HK" is used only when reading it
 * throws; an empty ISO, such as with no mobile network, stays empty.
 */
internal fun Context.GetCountryCode(context: Context): String {
    var countryCode = try {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        manager.networkCountryIso
    } catch (e: Exception) {
        "HK"
    }
    countryCode = countryCode.toUpperCase()
    return countryCode
}


/**
 * Opens the camera capture activity with request code 100, the same value as PLACE_ADDRESS_CODE,
 * so onActivityResult must tell the two apart by the calling screen.
 */
fun Activity.openCamera() {
    val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    startActivityForResult(i, 100)
}


/**
 * Stops the pull-to-refresh spinner and finishes the load-more footer only while it is loading.
 * Either view may be null.
 */
internal fun Context.HideSwipeBottomLoading(swipeRefreshLayout: SwipeRefreshLayout?, smartRefresh: SmartRefreshLayout?) {
    if (swipeRefreshLayout != null) {
        swipeRefreshLayout.isRefreshing = false
    }
    if (smartRefresh != null && smartRefresh.isLoading) {
        smartRefresh.finishLoadmore()
    }
}

/**
 * Capitalizes the first letter of each space-separated word and lowercases the rest; for example,
 * "hello WORLD" becomes "Hello World".
 */
internal fun Context.CapitalizeCharacters(str: String): String {
    val charArray = str.toCharArray()
    for (i in 0 until str.length) {
        // && binds tighter than ||. When i is 0, the left side decides, or the right side stops at
        // charArray[0] != ' ', so charArray[-1] is never read.
        if (i == 0 && charArray[i] != ' ' || charArray[i] != ' ' && charArray[i - 1] == ' ') {
            // Only the ASCII ranges a-z (97-122) and A-Z (65-90) change; digits and other letters
            // pass through as they are.
            if (charArray[i].code in 97..122) {
                charArray[i] = (charArray[i] + 'A'.code - 'a'.code)
            }
        } else if (charArray[i].code in 65..90) {
            charArray[i] = (charArray[i] + 'a'.code - 'A'.code)
        }
    }
    return String(charArray)
}


/**
 * "Empty" switches to state 1 with a text display, "OK" and "Error" both invoke state 3, and any
 * other string leaves the loading state showing.
 */
internal fun Context.StateRecyclerview(
    context: Context,
    emptyRecyclerView: EmptyStateRecyclerView,
    state: String
) {
    // state 0 shows the loading display, state 1 the empty text display
    emptyRecyclerView.invokeState(0)
    emptyRecyclerView.setStateDisplay(
        0,
        ContentItemLoadingStateFactory.newListLoadingState(context)
    )

    when (state) {
        "Empty" -> {
            emptyRecyclerView.invokeState(1)
            emptyRecyclerView.setStateDisplay(
                1,
                TextStateDisplay(
                    context,
                    "No Content...!",
                    "Content not available yet"
                )
            )
        }
        "OK" -> {
            emptyRecyclerView.invokeState(3)
        }
        "Error" -> {
            emptyRecyclerView.invokeState(3)

        }
    }
}

/**
 * Reads an asset the same way as ReadAssetsFile: lines joined without separators, and "[]" on an
 * IOException.
 */
internal fun Context.GetAssetsFile(filename: String): String {
    val s = StringBuilder()
    try {
        val reader = BufferedReader(InputStreamReader(this.assets.open(filename)))
        var mLine: String?
        while (reader.readLine().also {
                mLine = it
            } != null) {
            s.append(mLine)
        }
    } catch (e: IOException) {
        e.printStackTrace()
        return "[]"
    }
    return s.toString()
}


/**
 * The anonymous TypeToken subclass keeps the generic List<CountryData> type for Gson. A missing
 * asset yields "[]" and so an empty list.
 */
internal fun Context.GetAllCountries(): List<CountryData> {
    val gson = Gson()
    return gson.fromJson(
        GetAssetsFile("country/country.json"),
        object : TypeToken<List<CountryData>>() {

        }.type
    )
}

/**
 * Returns the first country whose icon equals MyApplication.countryCodeValue. With no match, find
 * returns null and the cast throws.
 */
internal fun Context.SelectedCountryData(): CountryData {
    return GetAllCountries().find { it.icon == MyApplication.countryCodeValue } as CountryData
}

// Check Google Maps
internal fun Context.isGoogleMapsInstalled(): Boolean {
    // getApplicationInfo throws NameNotFoundException when no package with that name is installed,
    // so reaching the next line means it is present.
    return try {
        packageManager.getApplicationInfo(googleMaps, 0)
        true
    } catch (appNotInstalled: PackageManager.NameNotFoundException) {
        false
    }
}

// Check Baidu Maps
internal fun isBiadiMapsInstalled(context: Context): Boolean {
    // Checks for the package named in biaduMap, with the same installed-or-not logic as
    // isGoogleMapsInstalled.
    return try {
        context.packageManager.getApplicationInfo(biaduMap, 0)
        true
    } catch (appNotInstalled: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Package names read by the two install checks above; both are vars, so a change here affects both
 * checks everywhere.
 */
internal var biaduMap = "com.baidu.BaiduMap"
internal var googleMaps = "com.google.android.apps.maps"

/**
 * Returns true only when every listed permission is granted. From API 33 (TIRAMISU), the media
 * image and video read permissions take the place of external storage read and write. Normal
 * permissions such as INTERNET are granted at install once they are declared in the manifest.
 */
internal fun Context.IsPermissionsAllowed(): Boolean {
    val internet = ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
    val neteork = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
    val state = ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE)
    val wifi = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
    val wifiChange = ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE)
    val camera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
    val phoneState = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
    val CoarseLocation =
        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
    val FineLocation =
        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val read = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
        val readVideo = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO)

        (internet
                == PackageManager.PERMISSION_GRANTED &&
                neteork
                == PackageManager.PERMISSION_GRANTED
                && state
                == PackageManager.PERMISSION_GRANTED &&
                wifi
                == PackageManager.PERMISSION_GRANTED
                && wifiChange
                == PackageManager.PERMISSION_GRANTED &&
                camera
                == PackageManager.PERMISSION_GRANTED
                && read
                == PackageManager.PERMISSION_GRANTED &&
                readVideo
                == PackageManager.PERMISSION_GRANTED
                && phoneState
                == PackageManager.PERMISSION_GRANTED &&
                CoarseLocation
                == PackageManager.PERMISSION_GRANTED &&
                FineLocation
                == PackageManager.PERMISSION_GRANTED)



    } else {
        val write = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val read = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        (internet
                == PackageManager.PERMISSION_GRANTED &&
                neteork
                == PackageManager.PERMISSION_GRANTED
                && state
                == PackageManager.PERMISSION_GRANTED &&
                wifi
                == PackageManager.PERMISSION_GRANTED
                && wifiChange
                == PackageManager.PERMISSION_GRANTED &&
                camera
                == PackageManager.PERMISSION_GRANTED
                && write
                == PackageManager.PERMISSION_GRANTED &&
                read
                == PackageManager.PERMISSION_GRANTED
 && phoneState
                == PackageManager.PERMISSION_GRANTED
                && CoarseLocation
                == PackageManager.PERMISSION_GRANTED &&
                FineLocation
                == PackageManager.PERMISSION_GRANTED)
    }

}


/**
 * Requests the same permission set that IsPermissionsAllowed checks, with the same split at API
 * 33. The answer arrives in onRequestPermissionsResult with PERMISSION_REQUEST_CODE (200).
 */
internal fun Activity.RequestPermission() {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ), PERMISSION_REQUEST_CODE
        )
    } else {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ), PERMISSION_REQUEST_CODE
        )
    }
}


/**
 * Returns while the shared dialog is showing; otherwise it builds a non-cancelable confirmation
 * dialog filled with the user name. The receiver must be an Activity, because the confirm handler
 * casts this and the cast throws for any other context.
 */
internal fun Context.ShowSignOutDialog() {
    if (ShowSignOut != null) {
        if (ShowSignOut!!.isShowing) {
            return
        }
    }
    ShowSignOut = Dialog(this)
    ShowSignOut!!.setContentView(R.layout.dialog_sign_out)
    ShowSignOut!!.setCanceledOnTouchOutside(false)
    ShowSignOut!!.setCancelable(false)
    ShowSignOut!!.window!!.setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    ShowSignOut!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

    ShowSignOut!!.findViewById<TextView>(R.id.lblDialogTitle).text = getString(R.string.sign_out)
    ShowSignOut!!.findViewById<LinearLayout>(R.id.divDynamic).visibility = View.VISIBLE
    ShowSignOut!!.findViewById<TextView>(R.id.lblTitle).setText(this.getUserName());
    ShowSignOut!!.findViewById<TextView>(R.id.lblUsername).visibility = View.GONE
    ShowSignOut!!.findViewById<TextView>(R.id.lblMessage).setText(getString(R.string.sign_out_msg))

    val btnDialogNegative: Button = ShowSignOut!!.findViewById(R.id.btnCancel)
    val btnDialogPositive: Button = ShowSignOut!!.findViewById(R.id.btnDone)

    btnDialogNegative.text = getString(R.string.cancel)
    btnDialogPositive.text = getString(R.string.ok)

    // Confirming clears the stored data, finishes this activity, and starts the Login class in a
    // cleared task before dismissing the dialog.
    btnDialogPositive.setOnClickListener {
        this.ClearData()
        (this as Activity).finish()
        (this as Activity).NewIntentWithAnimationClearTop(Login::class.java, true)
        ShowSignOut!!.dismiss()
    }
    btnDialogNegative.setOnClickListener { ShowSignOut!!.dismiss() }


    ShowSignOut!!.show()
}

/**
 * Created once from the first caller's context and cached in freshchat; later calls return the
 * cached instance whatever context they pass.
 */
internal fun getFreshchatInstance(context: Context): Freshchat {
    if (freshchat == null) {
        freshchat = Freshchat.getInstance(context)
    }
    return freshchat!!
}


/**
 * Shares the APK through a FileProvider content URI whose authority must match the provider
 * declared for the app. The read grant lets the installer open the file, and NEW_TASK lets the
 * call work from a context that is not an Activity.
 */
internal fun Context.InstallAPK(fileName: File) {
    val apkURI = FileProvider.getUriForFile(this, "com.garlador.mall.fileprovider", fileName)
    val installIntent = Intent(Intent.ACTION_INSTALL_PACKAGE)
    installIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
    installIntent.setDataAndType(apkURI, "application/vnd.android.package-archive")
    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    this.startActivity(installIntent)
}

/**
 * Groups digits according to the default locale; for example, 1234567 becomes "1,234,567" under an
 * English locale. If formatting throws, the plain number is returned.
 */
internal fun CurrencyFormat(value: Int): String {
    return try {
        val decf = NumberFormat.getInstance()
        decf.format(value)
    } catch (ex: Exception) {
        value.toString()
    }
}

/**
 * If the field is not blank, its text must be a dd-MM-yyyy date, or the parse throws. The picker
 * opens on that date or on today.
 */
internal fun Context.GetDateDialog(edtLicenseExpires: EditText) {
    val calendar = Calendar.getInstance()
    if (!TextUtils.isEmpty(edtLicenseExpires.text.toString().trim { it <= ' ' })) {
        calendar.time = GetDateFromString(edtLicenseExpires.text.toString().trim { it <= ' ' })!!
    } else {
        calendar.time = GetDateFromString(GetCurrentDate())!!
    }
    val dtpToDate = DatePickerDialog(
        this, R.style.DateDialogTheme,
        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            var month = (monthOfYear + 1).toString()
            val day = dayOfMonth.toString()
            if (month.length == 1) {
                month = "0$month"
            }
            val dayText = if (day.length == 1) "0$day" else day
            var date = ""
            try {
                date = "$year-$month-$dayText"
                SimpleDateFormat("yyyy-MM-dd")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            edtLicenseExpires.setText("" + date)
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    )
    // Sets the upper limit to the initial date, so no later day can be picked.
    dtpToDate.datePicker.maxDate = calendar.timeInMillis
    dtpToDate.show()
}

/**
 * Offers the 51 years from 50 years ago to the current year and writes the picked year as plain
 * digits into edtModelyear.
 */
internal fun Context.GetYearDialog(edtModelyear: EditText) {
    val year = Calendar.getInstance().get(Calendar.YEAR)
    val dialogYear = Dialog(this)
    dialogYear.setTitle("Year Picker")
    dialogYear.setContentView(R.layout.dialog_year_picker)
    dialogYear.setCanceledOnTouchOutside(false)
    dialogYear.setCancelable(false)
    dialogYear.window!!.setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    dialogYear.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    val nopicker = dialogYear.findViewById<View>(R.id.numberPicker) as NumberPicker
    nopicker.visibility = View.VISIBLE
    (dialogYear.findViewById<View>(R.id.lblTitle) as TextView).setText(R.string.year)
    val btnPositive = dialogYear.findViewById<View>(R.id.btnPositive) as Button
    val btnNegative = dialogYear.findViewById<View>(R.id.btnNegative) as Button
    btnPositive.setText(R.string.done)
    btnNegative.setText(R.string.cancel)
    // offer the last 50 years up to the current one
    nopicker.maxValue = year
    nopicker.minValue = year - 50
    // Without wrapping, scrolling stops at both ends instead of jumping from the oldest year to
    // the newest.
    nopicker.wrapSelectorWheel = false
    nopicker.value = year
    // Blocks focus to the picker's inner text field, so the year changes only by scrolling and no
    // keyboard opens.
    nopicker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    btnPositive.setOnClickListener {
        dialogYear.dismiss()
        edtModelyear.setText(nopicker.value.toString())
    }
    btnNegative.setOnClickListener {
        dialogYear.dismiss()
    }
    dialogYear.show()
}

/**
 * Null or blank input gives an empty list. For example, "a, b,c" with "," gives ["a", "b", "c"].
 */
internal fun convertStringToList(csv: String?, delimiter: String): List<String> {
    val list: MutableList<String> = ArrayList()
    if (csv != null) {
        if (csv.trim { it <= ' ' }.isEmpty()) {
            return list
        }
        // Every space is removed, even inside a value, so "New York" becomes "NewYork". The
        // delimiter is a regex, so "|" must be passed as "\\|".
        val values = csv.replace(" ", "").split(delimiter.toRegex()).toTypedArray()
        list.addAll(Arrays.asList(*values))
        return list
    }
    return list
}

fun CurrencyFormat(value: String): String {
    return try {
        value
    } catch (ex: Exception) {
        value
    }
}


fun SetTimer() {
}


/**
 * Holds the one timer that StopTimer can cancel.
 */
var yourCountDownTimer: CountDownTimer? = null
 /**
  * Starts a one-hour countdown (3,600,000 ms with 1,000 ms ticks) that calls setproduct with this
  * context and an empty string when it finishes. Calling it again replaces the stored reference
  * without cancelling the earlier timer.
  */
 fun Context.StartTimer() {
    yourCountDownTimer = object : CountDownTimer(3600000, 1000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        //what to do once timer finished
        override fun onFinish() {

            setproduct(this@StartTimer, "")

        }
    }.start()

}
 /**
  * Cancels only the timer currently held in yourCountDownTimer.
  */
 fun Context.StopTimer() {
    if (yourCountDownTimer != null)
        yourCountDownTimer!!.cancel()
}


 fun Context.countryData() {
}


/**
 * The sign-out dialog shared across calls, so a second ShowSignOutDialog returns while one is
 * still showing.
 */
internal var ShowSignOut: Dialog? = null

/**
 * The common extra key used by the NewIntentWithData and startActivityforResultWithData helpers.
 */
val INTENT_DATA = "INTENT_DATA"

/**
 * Matches a standalone run of six digits: "code 123456." matches 123456, while "1234567" does not
 * because no word boundary falls after the sixth digit.
 */
val OTP_REGEX = "\\b\\d{6}\\b"

internal var freshchat: Freshchat? = null

val HONGKONG_ID = "um1eezKyiLtuUnlh7VQE9"

/**
 * Request codes for camera (101) and gallery (102) results.
 */
val CAMERACODE = 101
val GALLERYCODE = 102
val countryCodeMain = "852"
val countryNameMain = "Hong Kong"
val countryRegionMain = "HK"

val COUNTRY_CODE = "COUNTRY_CODE"
val COUNTRY_NAME = "COUNTRY_NAME"
val COUNTRY_REGION = "COUNTRY_REGION"

var ON_ERROR_TAG = "ON_ERROR_TAG"


val ARG_PARAM = "ARG_PARAM"

// Request Code
val PERMISSION_REQUEST_CODE = 200
val PERMISSIONS_MULTIPLE_REQUEST = 103

/**
 * Both result codes are 10000, so a receiver cannot tell the two apart by code alone.
 */
val BACk_CODE_SUC = 10000
val BACk_CODE_SUC_NEW_SIGN = 10000

val NOTIFICATION_CHANNEL_ID = "com.garlador.mall.CHANNEL_ID"
val CHANNEL_NAME = "Sample Shop NotificationActivity"
val MALL_NOTIFICATION_ID = 111
/**
 * Layout mode values for setLinearLayoutManager: GALLERY equals NOTIFICATION, and FEED equals
 * LIST.
 */
val GALLERY = 1
val NOTIFICATION = 1
val LIST = 2
val FEED = 2
val GRID = 3

/**
 * REQUEST_COUNTRY_CODE and REQUEST_COUNTRY_CODE_PHONE_NO are both 202, so results for them come
 * back with the same code.
 */
internal val REQUEST_COUNTRY_CODE = 202
internal val REQUEST_COUNTRY_CODE_PHONE_NO = 202
internal val REQUEST_COUNTRY_CODE_WHATSAPP_NO = 203

val PRODUCTS_TAG = "Products"
val SERVICES_TAG = "Services"
val PACKAGES_TAG = "Packages"

/**
 * String mode values, separate from the integer type ids below.
 */
val PRODUCTS_MODE = "1"
val PACKAGES_SERVICES_MODE = "2"

/**
 * Integer type ids: services are 1, products 2 and packages 3.
 */
val PRODUCTS_TYPE = 2
val SERVICES_TYPE = 1
val PACKAGES_TYPE = 3

/**
 * Equals the request code used by openCamera.
 */
val PLACE_ADDRESS_CODE = 100
val PLACE_ADDRESS_EMPTY = "PLACE_ADDRESS_EMPTY"

internal val BACk_CODE_COUPON_APPLY = 2050

internal val COUPON_DATA = "COUPON_DATA"
