/*
 * Binds a fixed list of carousel pages to item_feature views by position: each page shows its
 * picture, an optional logo, an optional title and its subtitle. The list is read, never changed,
 * so the item count stays the same for the adapter's lifetime.
 */
package com.jaltevio.subscription.ui.features

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.jaltevio.subscription.R

class FeaturesAdapter(private val features: List<FeatureItem>) : RecyclerView.Adapter<FeaturesAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.requireViewById(R.id.ivFeature)
        val logo: ImageView = view.requireViewById(R.id.ivFeatureLogo)
        val title: TextView = view.requireViewById(R.id.tvFeatureTitle)
        val subtitle: TextView = view.requireViewById(R.id.tvFeatureSubtitle)
    }

    /**
     * Reads the same list the adapter binds from, so an out-of-range position throws here as it
     * would in binding.
     */
    fun getItem(position: Int) = features[position]

    override fun getItemCount() = features.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feature, parent, false))

    /**
     * Every view is set in both directions, logo and title hidden as well as shown, so a recycled
     * holder never keeps a logo or title from the page it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feature = features[position]
        holder.image.setImageResource(feature.imageResource)
        // A full-screen page fills the page with its picture
        holder.image.scaleType = if (feature.isFullScreen) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        holder.logo.isVisible = feature.logoImageResource != null
        feature.logoImageResource?.let(holder.logo::setImageResource)
        holder.title.isVisible = feature.title != null
        holder.title.text = feature.title
        holder.subtitle.text = feature.subtitle
    }
}
