/*
 * Makes the image view follow the drawable's aspect ratio. When only one dimension is fixed by an
 * exact measure spec, the other dimension is recomputed from that ratio after the normal
 * measurement runs.
 */
package com.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewFull extends AppCompatImageView {

 public ImageViewFull( Context context )
 {
  super( context );
 }

 public ImageViewFull( Context context, AttributeSet attrs )
 {
  super( context, attrs );
 }

 public ImageViewFull( Context context, AttributeSet attrs, int defStyle )
 {
  super( context, attrs, defStyle );
 }

 @Override
 protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
 {
  super.onMeasure( widthMeasureSpec, heightMeasureSpec );

  // With no drawable, the size from super.onMeasure stays as it is.
  if (getDrawable() == null) {
   return ;
  }

  int widthMode = MeasureSpec.getMode( widthMeasureSpec );
  int heightMode = MeasureSpec.getMode( heightMeasureSpec );

  int intrinsicWidth = getDrawable( ).getIntrinsicWidth( );
  int intrinsicHeight = getDrawable( ).getIntrinsicHeight( );

  // A missing intrinsic size (zero or negative) is replaced by 1, so the ratio below never divides
  // by zero.
  int drawableWidth = intrinsicWidth > 0 ? intrinsicWidth : 1;
  int drawableHeight = intrinsicHeight > 0 ? intrinsicHeight : 1;
  float drawableRatio = ( float ) drawableWidth / ( float ) drawableHeight;

  // An AT_MOST or UNSPECIFIED spec marks that side as free to resize. If both sides are exact, or
  // both are free, the size from super stays.
  boolean resizeWidth = widthMode != MeasureSpec.EXACTLY;
  boolean resizeHeight = heightMode != MeasureSpec.EXACTLY;

  int pleft = getPaddingLeft( );
  int pright = getPaddingRight( );
  int ptop = getPaddingTop( );
  int pbottom = getPaddingBottom( );

  int widthSize = getMeasuredWidth( );
  int heightSize = getMeasuredHeight( );

  // Keep the drawable's aspect ratio on the side that is not fixed
  if ( resizeWidth && !resizeHeight )
  {
   // Example: a 400x200 drawable gives a ratio of 2.0. With an exact height of 300 and 10px top
   // and bottom padding, the content height is 280, so width = left + right padding + 560.
   widthSize = pleft + pright + ( int )( ( heightSize - ptop - pbottom ) * drawableRatio );
   setMeasuredDimension( widthSize, heightSize );
  }
  else if ( resizeHeight && !resizeWidth )
  {
   // Example: a 200x400 drawable gives a ratio of 0.5. With an exact width of 300 and no padding,
   // height = 300 / 0.5 = 600.
   heightSize = ptop + pbottom + ( int )( ( widthSize - pleft - pright ) / drawableRatio );
   setMeasuredDimension( widthSize, heightSize );
  }
 }

}
