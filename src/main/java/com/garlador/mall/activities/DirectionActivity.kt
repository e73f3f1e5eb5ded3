/*
 * Shows a map with one marker at a coordinate handed in by the launching screen. onCreate sets up
 * the layout and toolbar, then FirstLoad copies the intent's serialized HashMap into the latitude,
 * longitude and storeType fields before asking for the map asynchronously. onMapReady runs later
 * and reads those fields, so they must be filled before getMapAsync is called. The back arrow and
 * the toolbar's up action both go through onBackPressed.
 */
package com.garlador.mall.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.garlador.mall.R
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NextPreviousAnimation
import kotlinx.android.synthetic.main.activity_direction.*

class DirectionActivity : AppCompatActivity(),OnMapReadyCallback, View.OnClickListener {
    private lateinit var mMap: GoogleMap
    var context: Context? = null
    // Stays 0.0 when the intent carries no INTENT_DATA, so the marker then sits at latitude 0,
    // longitude 0.
    var latitude=0.0
    var longitude=0.0
    // 0 selects the plain marker icon in onMapReady; any other value selects the brand icon.
    var storeType=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direction)
        context = this@DirectionActivity
        setSupportActionBar(centerTitleToolbar)
        supportActionBar?.setTitle(R.string.direction)
        FirstLoad()
    }
    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        if (intent!!.getSerializableExtra(INTENT_DATA) != null) {
            // The map must hold LAT and LONG as Double and STORE_TYPE as Int; a missing key or
            // another boxed type makes these casts throw.
            val data = intent!!.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            latitude = data["LAT"] as Double
            longitude = data["LONG"] as Double
            storeType = data["STORE_TYPE"] as Int
        }
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called back with this activity once the map is ready.
        mapFragment.getMapAsync(this)
        imgBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        val myLocation = LatLng(latitude, longitude)
        // For example, storeType 0 gives ic_map_marker, while 1 or 5 give ic_map_marker_brand.
        if (storeType == 0) {
            val marker: Marker = mMap.addMarker(
                MarkerOptions()
                    .position(myLocation)
            )!!
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_marker))

        }
        else
        {
            val marker: Marker = mMap.addMarker(
                MarkerOptions()
                    .position(myLocation)
            )!!
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_marker_brand))
        }
        // Centres on the marker first; the zoom to level 14 that follows keeps that centre.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(myLocation))
        mMap.animateCamera(CameraUpdateFactory.zoomTo(14f));
    }
}
