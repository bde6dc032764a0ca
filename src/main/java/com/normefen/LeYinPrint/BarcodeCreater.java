/*
 * Turns text into Bitmaps with ZXing's MultiFormatWriter. createQrBitmap and
 * createScaledBarcodeBitmap share one pipeline: convert the text, encode it at the requested size
 * plus 100, crop to the set bits with cropMatrix, paint the bits black on white, and place the
 * result on a white canvas with a 20 px margin; the scaled variant then resizes to the requested
 * size. createBarcodeBitmap encodes at the exact size with no crop or margin. createCode39Bitmap
 * and createBarcodeWithText build on it and can stack a 40 px strip from createTextBitmap under
 * the bars with stackBitmaps. overlayRoundedLogo draws a rounded-corner logo over the centre of a
 * finished code.
 */
package com.normefen.LeYinPrint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeCreater
{		
	/**
	 * The result is the cropped matrix size plus 40 in each dimension, for example 290 x 290 for a
	 * 250 x 250 crop; any exception is logged and null is returned.
	 */
	public static Bitmap createQrBitmap( String contents,int widthPixels,int heightPixels )
	{		
		final int offset_pixels = 20;		
		String contentsToEncode;
		
		// Pass the UTF-8 bytes through unchanged as ISO-8859-1 characters
		try
		{
			contentsToEncode = new String( contents.getBytes("UTF-8"), "ISO-8859-1" );
		}
		catch( Exception e )
		{
			// If the charset conversion throws, the original string is encoded as it is.
			contentsToEncode = contents;
		}		
		
		try
		{
			BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
			
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();	
				
			// Encodes 100 px larger in each direction, then crops to the bound rectangle. The
			// bitmap size therefore follows the cropped matrix, not widthPixels and heightPixels,
			// and this method never rescales.
			// Error correction H restores the part that overlayRoundedLogo covers
			Map<EncodeHintType, Object> hints = new EnumMap<>( EncodeHintType.class );
			hints.put( EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H );
			BitMatrix bitMatrix = multiFormatWriter.encode( contentsToEncode, barcodeFormat, widthPixels + 100, heightPixels + 100, hints );		
			bitMatrix = cropMatrix( bitMatrix );					
			
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();			
			int[] pixels = new int[ width * height ];
			
			// Pixels are stored row by row at index x + y * width: set bits become opaque black
			// and clear bits opaque white.
			for( int y = 0; y < height; y++ )
			{				
				for ( int x = 0; x < width; x++ )
				{		
					if ( bitMatrix.get(x, y) )
						pixels[ x + y * width ] = 0xff000000;
					else
						pixels[ x + y * width ] = 0xffffffff;							
				}
			}		

			Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			bitmap.setPixels( pixels, 0, width, 0, 0, width, height );
			
			// White border around the cropped code
			int width_text = width + 2 * offset_pixels;
			int height_text = height + 2 * offset_pixels;
			
			int[] pixels_text = new int[ width_text * height_text ];			 

			// The padded buffer is filled with opaque white so the margin left around the code
			// stays white.
			for( int index = 0 ;index < pixels_text.length ;index++ )
				pixels_text[ index ] = 0xffffffff;

			Bitmap bitmap_text = Bitmap.createBitmap( pixels_text, width_text, height_text, Bitmap.Config.ARGB_8888 );
			// A Bitmap built from an int array is immutable and a Canvas needs a mutable one, so
			// it is copied as a mutable RGB_565 bitmap.
			bitmap_text = bitmap_text.copy( Bitmap.Config.RGB_565, true );

			Canvas s = new Canvas( bitmap_text );			

			// Drawing at (20, 20) leaves the same white margin on all four sides.
			s.drawBitmap( bitmap, offset_pixels, offset_pixels, null );			
			
			return bitmap_text;
		}
		catch( Exception e )
		{		
			Log.e( "BarcodeCreater", classpublic.describeException( e ) );
		}		
		return null;
	}


	/**
	 * Same pipeline as createQrBitmap, but for the caller's format and with no hints, so ZXing's
	 * defaults apply; only this variant resizes its result to the requested size.
	 */
	public static Bitmap createScaledBarcodeBitmap( String contents,int widthPixels,int heightPixels,BarcodeFormat barcodeFormat )
	{		
		final int offset_pixels = 20;		
		String contentsToEncode;		
		
		try
		{
			contentsToEncode = new String( contents.getBytes("UTF-8"), "ISO-8859-1" );
		}
		catch( Exception e )
		{
			contentsToEncode = contents;
		}
		
		
		try
		{    			    	
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bitMatrix = multiFormatWriter.encode( contentsToEncode, barcodeFormat, widthPixels + 100, heightPixels + 100, null );			
			bitMatrix = cropMatrix( bitMatrix );			
				
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			int[] pixels = new int[ width * height ];
			
			for( int y = 0; y < height; y++ )
			{				
				for ( int x = 0; x < width; x++ )
				{		
					if ( bitMatrix.get(x, y) )
						pixels[ x + y * width ] = 0xff000000;
					else
						pixels[ x + y * width ] = 0xffffffff;							
				}
			}		
			
			Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			bitmap.setPixels( pixels, 0, width, 0, 0, width, height );
			
			int width_text = width + 2 * offset_pixels;
			int height_text = height + 2 * offset_pixels;
			
			int[] pixels_text = new int[ width_text * height_text ];			 

			for( int index = 0 ;index < pixels_text.length ;index++ )
				pixels_text[ index ] = 0xffffffff;

			Bitmap bitmap_text = Bitmap.createBitmap(pixels_text, width_text, height_text, Bitmap.Config.ARGB_8888);
			bitmap_text = bitmap_text.copy( Bitmap.Config.RGB_565, true );
			
			Canvas s = new Canvas( bitmap_text );			
			
			s.drawBitmap( bitmap, offset_pixels, offset_pixels, null );
			
			// Resizing to widthPixels x heightPixels undoes the size change from the crop and the
			// margin.
			return ImageHelper.scaleBitmap( bitmap_text, widthPixels, heightPixels );		
		}
		catch(Exception e)
		{
			Log.e( "BarcodeCreater", classpublic.describeException( e ) );
		}		
		return null;
	}
    /**
     * Encodes at exactly the requested size, with no crop, margin or rescale, drawing black for
     * set bits and white elsewhere into an RGB_565 bitmap.
     */
    public static Bitmap createBarcodeBitmap( String contents, BarcodeFormat barcodeFormat, int widthPixels, int heightPixels )
	{	    
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix bitMatrix = null;
		
		try
		{
			bitMatrix = writer.encode( contents, barcodeFormat, widthPixels, heightPixels, null );
		}
		catch( WriterException e )
		{
			e.printStackTrace();
		}

		int width = bitMatrix.getWidth();
		int height = bitMatrix.getHeight();
		int[] pixels = new int[ width * height ];
		
		for( int y = 0; y < height; y++ )
		{				
			int offset = y * width;
			
			for( int x = 0; x < width; x++ )			 
				pixels[ offset + x ] = bitMatrix.get(x, y) ? 0x000000 : 0xffffff;			 
		}		

		Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.RGB_565 );
		bitmap.setPixels( pixels, 0, width, 0, 0, width, height );		
		
	    return bitmap;
	}

	
	/**
	 * Returns null if either input is null; otherwise it copies the source into a new RGB_565
	 * bitmap and draws the processed logo centred on top, leaving the source unchanged.
	 */
	public static Bitmap overlayRoundedLogo( Bitmap bitmapSource, Bitmap logoBitmap )
	{
		if( bitmapSource == null || logoBitmap == null )
			return null;
		
		Bitmap bm_final_result = Bitmap.createBitmap( bitmapSource.getWidth(), bitmapSource.getHeight(), Bitmap.Config.RGB_565 );		
		Canvas canvas_final_result = new Canvas( bm_final_result );
		canvas_final_result.drawBitmap( bitmapSource, 0, 0, null );
		
		int width  = logoBitmap.getWidth(); 
		int height = logoBitmap.getHeight();
		
		Bitmap bm_logo_source = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );		
		Canvas canvas_logo_source = new Canvas( bm_logo_source );
		Paint paint = new Paint();
		
		Rect rect = new Rect( 0, 0, width, height );
		RectF rectf = new RectF( rect );		
		paint.setAntiAlias( true );
		
		// Clip the logo to a rounded rectangle
		canvas_logo_source.drawARGB( 0, 0, 0, 0 );
		paint.setColor( 0xff424242 );
		canvas_logo_source.drawRoundRect( rectf, 5, 5, paint );
		
		// With SRC_IN the logo keeps only the pixels where the 5 px-radius rounded rectangle was
		// drawn; the grey colour matters only for its alpha.
		paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.SRC_IN) );
		canvas_logo_source.drawBitmap( logoBitmap, rect, rect, paint );		
		
		// Limit the logo to a fifth of the code's width
		double perf_logo_diameter = bitmapSource.getWidth() * 0.2; 
		
		// Only the width is compared: a 300 px code gives a 60 px limit, so a 100 x 80 logo is
		// scaled with 60 x 60, while a 50 x 90 logo is left as it is.
		if( perf_logo_diameter < bm_logo_source.getWidth() )
			bm_logo_source = ImageHelper.scaleBitmap( bm_logo_source , ( int )perf_logo_diameter, ( int )perf_logo_diameter);
		
		// Integer division centres the logo, for example (300 - 60) / 2 = 120 on each axis.
		canvas_final_result.drawBitmap( bm_logo_source, ( bitmapSource.getWidth() - bm_logo_source.getWidth() ) / 2, ( bitmapSource.getHeight() - bm_logo_source.getHeight() ) / 2, null );

	    canvas_final_result.save();
	    canvas_final_result.restore();	    
		
		return bm_final_result;
	}
	
	
    /**
     * With addExtraText the bars get heightPixels - 40 and a text strip fills the last 40 px; for
     * heightPixels 120 the bars get 80 and the text is drawn at y = 80.
     */
    public static Bitmap createCode39Bitmap( Context context,String contents,int widthPixels,int heightPixels,boolean addExtraText )
	{
		Bitmap bitmap = null;
		
		if( addExtraText )
		{
			int heightPixelsForText = 40;
			int heightPixelsForBarcode = heightPixels - heightPixelsForText;
			
			// ZXing can return a matrix wider than requested when the code needs more width, so
			// the bars are rescaled to the exact size before the text is stacked.
			bitmap = ImageHelper.scaleBitmap( createBarcodeBitmap( contents, BarcodeFormat.CODE_39, widthPixels, heightPixelsForBarcode ), widthPixels, heightPixelsForBarcode );

			Bitmap bitmapTextForRealWidth = createTextBitmap( contents, widthPixels, heightPixelsForText );
			bitmap = stackBitmaps( bitmap, bitmapTextForRealWidth, new PointF( 0, heightPixelsForBarcode ) );
		}
		else
		{
			bitmap = createBarcodeBitmap( contents, BarcodeFormat.CODE_39, widthPixels, heightPixels );
			bitmap = ImageHelper.scaleBitmap( bitmap, widthPixels, heightPixels );
		}

	    return bitmap;	    
	}
	
    /**
     * Same layout as createCode39Bitmap, but for any format and with no rescale of the bars, so
     * the width follows whatever matrix ZXing returns.
     */
    public static Bitmap createBarcodeWithText( Context context,String contents,int widthPixels,int heightPixels, boolean addExtraText,BarcodeFormat barcodeFormat )
	{		
		Bitmap bitmap = null;	    	    
	    
	    if( addExtraText )
	    {
			int heightPixelsForText = 40;
			int heightPixelsForBarcode = heightPixels - heightPixelsForText;
			
			bitmap = createBarcodeBitmap( contents, barcodeFormat, widthPixels, heightPixelsForBarcode );			
			Bitmap bitmapTextForRealWidth = createTextBitmap( contents, widthPixels, heightPixelsForText );
			bitmap = stackBitmaps( bitmap, bitmapTextForRealWidth, new PointF( 0, heightPixelsForBarcode ) );
	    }
	    else
	    {
	    	bitmap = createBarcodeBitmap( contents, barcodeFormat, widthPixels, heightPixels );
	    }

	    return bitmap;
	}

    
	public static Bitmap createTextBitmap( String contents,int widthPixels,int heightPixels )
	{
		// The strip is 50 px wider than requested, but stackBitmaps keeps only the top bitmap's
		// width, so the extra part is cut off there.
		Bitmap bitmapForText = Bitmap.createBitmap( widthPixels + 50, heightPixels, Bitmap.Config.RGB_565 );
		bitmapForText = bitmapForText.copy( Bitmap.Config.RGB_565, true );
		
		try
		{
			Canvas canvasForText = new Canvas( bitmapForText );
			Paint paintForText   = new Paint( Paint.ANTI_ALIAS_FLAG );

			paintForText.setAntiAlias( true );
			paintForText.setColor( Color.BLACK );

			canvasForText.drawColor( Color.WHITE );
			
			float textsize = 24;
			// The text baseline sits at y = 24, the text size, so the glyphs fill the upper part
			// of a 40 px strip.
			paintForText.setTextSize( textsize );

			// Center the text horizontally, never starting left of the edge
			float x_offset = ( widthPixels - paintForText.measureText( contents ) ) / 2;
			canvasForText.drawText( contents, ( x_offset > 0 ) ? x_offset : 0 , textsize, paintForText);			
		}
		catch( Exception e ){}

		return bitmapForText;
	}		

    
	// Copies the enclosing rectangle of the set bits into a new matrix
	public static BitMatrix cropMatrix( BitMatrix originalMatrix )
	{
		// ZXing returns {left, top, width, height} of the smallest rectangle that contains every
		// set bit.
		int[] bound = originalMatrix.getEnclosingRectangle();

	    int bound_left   = bound[0];
	    int bound_top    = bound[1];
	    int bound_width  = bound[2];
	    int bound_height = bound[3];
	    
	    // For a bound of {30, 30, 190, 190} the new matrix is 190 x 190, and its bit (0, 0) is
	    // copied from (30, 30).
	    BitMatrix _20OffsetMatrix = new BitMatrix( bound_width, bound_height );		    
	    _20OffsetMatrix.clear();
	    
	    for( int x = 0; x < bound_width; x++ )
		{				
			for ( int y = 0; y < bound_height; y++ )
			{		
				if( originalMatrix.get( x + bound_left, y + bound_top ) )
					_20OffsetMatrix.set( x, y );				
			}
		}
	    		
	    return _20OffsetMatrix;
	}
	
	
	/**
	 * Returns null if either bitmap is null; the canvas is as wide as the top bitmap and as tall
	 * as both heights together, and the bottom bitmap is drawn at the given point, so a y that
	 * differs from the top height leaves a gap or an overlap.
	 */
	public static Bitmap stackBitmaps( Bitmap topBitmap, Bitmap bottomBitmap, PointF location_for_bottomBitmap )
	{
		if( topBitmap == null || bottomBitmap == null )
			return null;
		
		int topWidth = topBitmap.getWidth();
		int topHeight = topBitmap.getHeight();
	    
	    Bitmap bm_final = Bitmap.createBitmap( topWidth, topHeight + bottomBitmap.getHeight(), Bitmap.Config.RGB_565 );		
		Canvas canvas_final = new Canvas( bm_final );
		canvas_final.drawBitmap( topBitmap, 0, 0, null );				
		
		canvas_final.drawBitmap( bottomBitmap, location_for_bottomBitmap.x, location_for_bottomBitmap.y, null );
	    canvas_final.save();
	    canvas_final.restore();	    
		
		return bm_final;
	}
}
