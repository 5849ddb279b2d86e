/*
 * A ListView that reports scroll direction and over-scroll at the top or bottom to optional
 * listeners. It installs its own scroll listener on the base class and forwards each event to
 * whatever listener the caller set through setOnScrollListener. That internal listener also
 * records the first visible position, which onOverScrolled reads to tell a top over-scroll from a
 * bottom one.
 */
package com.utilities.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.utilities.listener.OnDetectOverScrollListener;
import com.utilities.listener.OnDetectScrollListener;

public class ListViewPlus extends ListView
{
	private AbsListView.OnScrollListener	onScrollListener;
	private OnDetectScrollListener			onDetectScrollListener;
	private OnDetectOverScrollListener		onDetectOverScrollListener;
	/**
	 * Position and top pixel offset of the first visible child from the previous onScroll call.
	 */
	private int								oldTop, oldFirstVisibleItem;

	public ListViewPlus( Context context )
	{
		super( context );
		onCreate( context, null, null );
	}

	public ListViewPlus( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		onCreate( context, attrs, null );
	}

	public ListViewPlus( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		onCreate( context, attrs, defStyle );
	}

	private void onCreate( Context context, AttributeSet attrs, Integer defStyle )
	{
		setListeners();
	}

	private void setListeners()
	{
		// Registered through super, because the overridden setOnScrollListener only stores the
		// caller's listener and would otherwise replace this one.
		super.setOnScrollListener( new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged( AbsListView view, int scrollState )
			{
				if( onScrollListener != null )
				{
					onScrollListener.onScrollStateChanged( view, scrollState );
				}
			}

			public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
			{
				if( onScrollListener != null )
				{
					onScrollListener.onScroll( view, firstVisibleItem, visibleItemCount, totalItemCount );
				}

				if( onDetectScrollListener != null )
				{
					onDetectedListScroll( view, firstVisibleItem );
				} else
				{
					oldFirstVisibleItem = firstVisibleItem;
				}
			}

			private void onDetectedListScroll( AbsListView view, int firstVisibleItem )
			{
				// Child 0 is the first visible row; with no children the offset counts as 0.
				View child = view.getChildAt( 0 );
				int top = ( child == null ) ? 0 : child.getTop();

				// Within the same first row a larger top means the content moved down, reported as
				// up scrolling; for example, top going from -20 to -10 calls onUpScrolling. Equal
				// tops report nothing.
				if( firstVisibleItem == oldFirstVisibleItem )
				{
					if( top > oldTop )
					{
						onDetectScrollListener.onUpScrolling();
					} else if( top < oldTop )
					{
						onDetectScrollListener.onDownScrolling();
					}
				} else
				{
					// When the first row changed, only the position is compared: a lower position
					// means up, any higher position means down.
					if( firstVisibleItem < oldFirstVisibleItem )
					{
						onDetectScrollListener.onUpScrolling();
					} else
					{
						onDetectScrollListener.onDownScrolling();
					}
				}

				// Full state is updated here only while onDetectScrollListener is set. Without it,
				// onScroll still records oldFirstVisibleItem for over-scroll detection.
				oldTop = top;
				oldFirstVisibleItem = firstVisibleItem;
			}
		} );
	}

	@Override
	protected void onOverScrolled( int scrollX, int scrollY, boolean clampedX, boolean clampedY )
	{
		// Only vertical clamping counts; a clamp while position 0 was first visible is treated as
		// the top edge, and any other position as the bottom edge.
		if( clampedY )
		{
			if( oldFirstVisibleItem == 0 )
			{
				Log.i( "View", "OverTopScroll" );
				if( onDetectOverScrollListener != null )
				{
					onDetectOverScrollListener.onOverTopScrolling();
				}
			} else
			{
				if( onDetectOverScrollListener != null )
				{
					onDetectOverScrollListener.onOverBottomScrolling();
				}
			}
		}
		super.onOverScrolled( scrollX, scrollY, clampedX, clampedY );
	}

	/**
	 * Stores the listener instead of registering it, so the wrapper installed in setListeners
	 * stays active and forwards to it.
	 */
	@Override
	public void setOnScrollListener( AbsListView.OnScrollListener onScrollListener )
	{
		this.onScrollListener = onScrollListener;
	}

	public void setOnDetectScrollListener( OnDetectScrollListener onDetectScrollListener )
	{
		this.onDetectScrollListener = onDetectScrollListener;
	}

	public OnDetectOverScrollListener getOnDetectOverScrollListener()
	{
		return onDetectOverScrollListener;
	}

	public void setOnDetectOverScrollListener( OnDetectOverScrollListener onDetectOverScrollListener )
	{
		this.onDetectOverScrollListener = onDetectOverScrollListener;
	}
}
