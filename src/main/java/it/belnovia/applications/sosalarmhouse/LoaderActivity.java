/*
 * Hosts the registration and login fragment under a three-line title, with a header showing the
 * identify label and a hidden footer, all in the Quantico font. The intent extras "is_update",
 * "is_accedi" and "caller" drive its behaviour: is_update puts the fragment into update mode at
 * creation, and on back press the flags plus the stored startup-help preference choose the result
 * code. It also handles an image picked under request code 127: the path is resolved through
 * MediaStore, the file is decoded downsampled by decodeFile, and the bitmap and file name are
 * handed to the fragment.
 */
package it.belnovia.applications.sosalarmhouse;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.belnovia.common.utils.PreferenceStore;
import it.belnovia.common.utils.UIHelper;
import it.belnovia.common.utils.helper;


public class LoaderActivity extends TopLevelActivity {

    public Typeface mQuanticoFace = null;
    public Typeface mAwesomeFace  = null;
    /**
     * Created in onCreate; onBackPressed reads the startup-help flag from it, so it must exist
     * before the back key is handled.
     */
    public PreferenceStore mPreferenceStore = null;
    public int IsAccedi;
    
	@Override
	public void onBackPressed() 
	{
		// Bundle.getBoolean gives false for an absent key, so a missing flag counts as false; the
		// extras bundle itself must be present.
		Boolean isUpdate =  this.getIntent().getExtras().getBoolean("is_update");
		Boolean isAccedi =  this.getIntent().getExtras().getBoolean("is_accedi");
		
		// With is_accedi true neither setResult nor finish runs, so the back key leaves this
		// screen open.
		if (!isAccedi)
		{	
			if (isUpdate)
			{
				// In update mode the result depends on the startup-help preference:
				// GOTO_HELP_SCREEN while it is on, GOTO_MAIN otherwise.
				if (mPreferenceStore.getMostraHelpAvvio())
			    {	
					setResult(helper.GOTO_HELP_SCREEN);
					finish();
			    }
				else 
				{
					setResult(helper.GOTO_MAIN);
				    finish();
				} 
			}
			else 	
			{
				if (isAccedi)
				{
					setResult(helper.ACTION_ACCEDI);
				    finish();
				}	
				else  
				{
					// Outside update mode the back key reports ACTION_ESCI to the caller.
					setResult(helper.ACTION_ESCI);
					finish();
				}	
			}	
			// finish() does not end this method, so the caller extra is still read after the
			// result is set.
			mCaller = this.getIntent().getExtras().getString("caller");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_loader);
		getActionBar().hide();
		
		mQuanticoFace=Typeface.createFromAsset(getAssets(),"fonts/Quantico-Regular.otf");
		mAwesomeFace=Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		mPreferenceStore = new PreferenceStore (this);
		
		TextView SOS = (TextView) findViewById(R.id.title_text);
		SOS.setTypeface(mQuanticoFace);
		SOS.setText("SOS");
		
		TextView ALARM = (TextView) findViewById(R.id.title_text_2);
		ALARM.setTypeface(mQuanticoFace);
		ALARM.setText("ALARM");
		
		TextView HOUSE = (TextView) findViewById(R.id.title_text_3);
		HOUSE.setTypeface(mQuanticoFace);
		HOUSE.setText("HOUSE");
		
		// The header and footer views are registered with the base activity before they are styled
		// and their visibility is set.
		setHeader((LinearLayout)findViewById(R.id.llo_header),
				  (TextView)findViewById(R.id.txt_drama));
		getHeader().setTypeface(mQuanticoFace);
		setHeaderVisibility(true);
		setHeaderText(getString(R.string.label_identify));
		
		
		setFooter(
				(LinearLayout)findViewById(R.id.llo_footer),
				(TextView)findViewById(R.id.txt_footer));
				getFooter().setTypeface(mQuanticoFace);
				setFooterVisibility(false);
		
		RegistraAccediFragment raf = (RegistraAccediFragment)
				getFragmentManager().findFragmentById(R.id.fr_registraaccedi);
		// When the fragment is absent or the screen is not in update mode, the fragment keeps its
		// default setup.
		if (raf != null)
		{
			Boolean isUpdate =  this.getIntent().getExtras().getBoolean("is_update");
			if (isUpdate)
			{
				// The update flag is passed to the fragment before the layout, input and button
				// calls that follow.
				raf.setIsUpdate(isUpdate);
				raf.ModificaLayout(false);
				raf.CaricaInput(false,
						        isUpdate,
						        null);
				raf.ImpostaPulsante(null); 
			}
		}
     }
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loader, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	private String imageName;
	/**
	 * A bounds-only pass reads the size, then both sides are halved until each is under 1024,
	 * doubling the sample size each time. For example, 3000x2000 gives 1500x1000 and then 750x500,
	 * so the scale is 4; a 1024x800 image is still halved once because the test uses >=. If the
	 * bounds can't be read, outWidth and outHeight are -1, the loop is skipped and the scale stays
	 * 1.
	 */
	public Bitmap decodeFile(String filePath)
	{

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);
		// The new size we want to scale to
		final int REQUIRED_SIZE=1024;
		// Find the correct scale value. It should be the power of 2.
		int width_tmp=o.outWidth, height_tmp=o.outHeight;
		int scale=1;

		while (width_tmp >= REQUIRED_SIZE || height_tmp >= REQUIRED_SIZE)
		{
			width_tmp/=2;
			height_tmp/=2;
			scale*=2;
		}
		// Decode with inSampleSize

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize=scale;

		mBitmap = BitmapFactory.decodeFile(filePath, o2);
		// A null result from the sampled decode means the file could not be read as an image; the
		// user is told with a long toast.
		if (mBitmap == null) Toast.makeText(this.getApplicationContext(),"Il file selezionato non Ã¨ di tipo immagine.", Toast.LENGTH_LONG).show();

		mBitmap = UIHelper.rotateImage(filePath);

		return mBitmap;
	}


	private Bitmap mBitmap ;
	private String mCaller;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request 127 with RESULT_OK and non-null data is handled; every other result is
		// ignored.
		if (requestCode == 127 && resultCode == RESULT_OK && null != data)
		{
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// With no cursor from the resolver, the URI path itself is used as both the decode
			// path and the image name.
			if (cursor == null)
			{
				imageName = selectedImage.getPath();
				mBitmap = decodeFile(imageName);
			}
			else
			{
				boolean trovata = cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// An empty cursor or one without the column gives no path, as a null entry does.
				String picturePath = trovata && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				if (picturePath != null)
				{
					// Only the last path segment is kept as the name, e.g. "/pics/a.jpg" gives
					// "a.jpg", while the full path is decoded.
					imageName = picturePath.substring(picturePath.lastIndexOf('/') + 1);
					mBitmap = decodeFile(picturePath);
				}
				else Toast.makeText(this.getApplicationContext(),"Impossibile caricare file dalla funzione richiesta", Toast.LENGTH_LONG).show();

				// The cursor is closed whether or not a path was found.
				cursor.close();
			}

			RegistraAccediFragment raf = (RegistraAccediFragment)
										 getFragmentManager().findFragmentById(R.id.fr_registraaccedi);
			if (raf != null)
			{
				// The fragment is notified only when a bitmap is available.
				if (mBitmap!=null) raf.setImageChanged(true,mBitmap,imageName);
			}

		}
	}

}
