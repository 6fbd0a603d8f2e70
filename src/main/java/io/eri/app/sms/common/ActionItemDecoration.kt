/*
 * Draws a section header above each action row whose action type differs from the row before it.
 * getItemOffsets reserves vertical room for the header, and onDraw paints the type name into that
 * room. Both methods find items through the ActionItemDelegate methods and apply the same type
 * comparison, so text is drawn only where space was made.
 */
package io.eri.app.sms.common

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import io.eri.app.sms.component.action.ActionListAdapter
import io.eri.app.sms.component.action.ActionListFragment

/**
 * adapterClazz is used to cast the RecyclerView's adapter. Items come only from an
 * ActionListAdapter. Any other adapter gives null types on both sides of the comparison, so no
 * headers appear.
 */
class ActionItemDecoration<T: RecyclerView.Adapter<*>>(val adapterClazz: Class<T>) : RecyclerView.ItemDecoration(), ActionItemDelegate {

  private fun getAdapter(recyclerView: RecyclerView): T {
      return adapterClazz.cast(recyclerView.adapter)
  }

  override fun adapter(recyclerView: RecyclerView) : ActionListAdapter? {
    return getAdapter(recyclerView) as? ActionListAdapter
  }

  override fun ActionListAdapter.item(position: Int) : ActionListFragment.ActionItem? {
    // An index outside the list gives null rather than throwing. This includes -1 when the first
    // row looks back. An element that is not an ActionItem also gives null.
    return items.getOrNull(position) as? ActionListFragment.ActionItem
  }

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    val position = (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
    val currentType = adapter(parent)?.let {
      it.item(position)?.action?.actionType
    }
    val previousType = adapter(parent)?.let {
      it.item(position - 1)?.action?.actionType
    }

    val resources = parent.context.resources
    val scale = resources.displayMetrics.density
    // Converts dp to pixels plus 0.5. At density 2, text is 22*2+0.5 = 44.5 and padding is 5*2+0.5
    // = 10.5.
    val textSize = textSize * scale + 0.5f
    val padding = padding * scale + 0.5f

    // Header height is the text plus padding above and below. For example, 44.5 + 2*10.5 = 65.5,
    // which is truncated to 65 px.
    val offset = textSize + 2 * padding

    // The first row compares against null from position -1, so it gets a header whenever its own
    // type is non-null.
    if (previousType != currentType) {
      outRect.set(0, offset.toInt(), 0, 0)
    } else {
      outRect.setEmpty()
    }
  }

  override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    super.onDraw(c, parent, state)


    val resources = parent.context.resources
    val scale = resources.displayMetrics.density
    val textSize = textSize * scale + 0.5f
    val padding = padding * scale + 0.5f


    val paint = Paint()
    paint.style = Paint.Style.FILL
    paint.textSize = textSize
    paint.color = Color.DKGRAY
    paint.isAntiAlias = true

    val childCount = parent.childCount
    for (index in 0 until childCount) {
      val child = parent.getChildAt(index)
      val position = (child.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
      val item = adapter(parent)?.let {
        it.item(position)
      }
      val currentType = item?.action?.actionType
      val previousType = adapter(parent)?.let {
        it.item(position - 1)?.action?.actionType
      }

      if (previousType != currentType) {
        val positionX = child.left + padding
        // The text baseline sits padding pixels above the child's top edge, inside the offset
        // reserved above that child.
        val positionY = child.top - padding
        c.drawText("${item?.action?.actionType?.name}", positionX , positionY, paint)
      }
    }
  }

  val adapter by lazy { }
  /**
   * Header text size and padding in dp. Both methods scale them by the display density.
   */
  val textSize = 22
  val padding = 5
}
