/*
 * Screen listing the user's portals from PortalsViewModel. onCreate wires the adapter, observes
 * the portal list and the network state, then starts the load. Choosing a portal records it as
 * current in the app delegate, starts loading its details and opens the dashboard. Rows pass taps
 * to PortalDefaultClickListener, with kind 1 for the row and kind 0 for the default button.
 */
package com.calvodex.sdp.ondemand.portals.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.portals.ui.PortalDefaultClickListener

import com.calvodex.sdp.ondemand.R
import com.calvodex.sdp.ondemand.apiservice.NetworkState
import com.calvodex.sdp.ondemand.baseactivity.DashboardActivity
import com.calvodex.sdp.ondemand.portals.model.PortalsListResponse
import com.calvodex.sdp.ondemand.portals.viewmodel.PortalsViewModel
import com.calvodex.sdp.ondemand.utils.BaseActivity

/**
 * Lists the user's portals: a row opens its portal, its button makes it the default.
 */
class PortalsActivity : BaseActivity() {
    /**
     * Scoped to this activity, so the view model and its loaded list survive a configuration
     * change.
     */
    private val viewModel: PortalsViewModel by viewModels()
    val adapter = PortalsAdapter()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portals)
        findViewById<RecyclerView>(R.id.rvPortals).adapter = adapter
        val progress = findViewById<ProgressBar>(R.id.pbPortals)
        // After a plain sign-in through the client-portal kit, the default portal opens by itself, once.
        var openDefault = savedInstanceState == null && viewModel.appDelegate.mspClientPortal &&
            intent.getBooleanExtra("login_to_portal_if_client_portal", false)
        // Each emission replaces the whole list, and DiffUtil matches rows by portal id.
        viewModel.portals.observe(this) { portals ->
            adapter.submitList(portals)
            if (openDefault) {
                // Cleared before opening, so a later emission such as a reload cannot open it
                // again. With no default portal, nothing opens and the flag is still spent.
                openDefault = false
                portals.firstOrNull { it.isDefault }?.let { onPortalSelected(it) }
            }
        }
        viewModel.networkState.observe(this) { state ->
            progress.visibility = if (state is NetworkState.Loading) View.VISIBLE else View.GONE
            if (state is NetworkState.Error) {
                // A null error message falls back to the network-unavailable text.
                showSnackBar(findViewById(R.id.rvPortals), state.message ?: getString(R.string.network_unavailable))
            }
        }
        // Runs after the observers are attached, and again on every onCreate, including after
        // rotation.
        viewModel.loadPortals()
    }

    fun getPortalsViewModel(): PortalsViewModel = viewModel

    fun onPortalSelected(portal: PortalsListResponse.Portal) {
        // A null imageUrl is stored as "". The current portal is set before the dashboard starts,
        // so the dashboard opens on the chosen portal.
        viewModel.appDelegate.setCurrentPortal(portal.id, portal.displayName, portal.name, portal.imageUrl ?: "")
        viewModel.portalName = portal.name
        // The details load is started but not awaited; the dashboard opens at once.
        viewModel.loadPortalDetails()
        startActivity(Intent(this, DashboardActivity::class.java))
    }

    inner class PortalsAdapter : ListAdapter<PortalsListResponse.Portal, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<PortalsListResponse.Portal>() {
            /**
             * Rows match by id, so a portal whose fields change, such as its default flag, is
             * rebound in place.
             */
            override fun areItemsTheSame(old: PortalsListResponse.Portal, new: PortalsListResponse.Portal) = old.id == new.id
            override fun areContentsTheSame(old: PortalsListResponse.Portal, new: PortalsListResponse.Portal) = old == new
        },
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_portal, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val portal = getItem(position)
            holder.itemView.findViewById<TextView>(R.id.tvPortalName).text = portal.displayName
            // Listeners are set on every bind, replacing those left on a recycled holder by the
            // portal it showed before.
            holder.itemView.setOnClickListener(PortalDefaultClickListener(this@PortalsActivity, portal, 1))
            holder.itemView.findViewById<View>(R.id.btnMakeDefault).apply {
                // The current default's button is disabled; its listener stays set, but a disabled
                // view receives no clicks.
                isEnabled = !portal.isDefault
                setOnClickListener(PortalDefaultClickListener(this@PortalsActivity, portal, 0))
            }
        }
    }
}
