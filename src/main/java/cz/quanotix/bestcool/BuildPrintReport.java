/*
 * Renders the temperature report for one transport as a table image on a background thread and
 * returns it as a list of byte arrays, one per horizontal strip. doInBackground reads only the
 * first Transport passed in. It builds a TableLayout with a header row and one row per time step,
 * with one cell per sensor report. It then draws the table into a bitmap with
 * createBitmapFromView, scales it to 362 px wide with resizeBitmap, cuts it into 200-row strips
 * with splitBitmap and converts each strip with Utils.decodeBitmap. While building rows it also
 * resets and raises the static CreateReport.datasetLenght.
 */
package cz.quanotix.bestcool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import cz.quanotix.bestcool.objects.ReportData;
import cz.quanotix.bestcool.objects.SensorReport;
import cz.quanotix.bestcool.objects.Transport;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

class BuildPrintReport extends AsyncTask<Transport,Void,ArrayList<byte[]>>
{

    /**
     * Context used to create every view of the table inside doInBackground.
     */
    private Context mContext;

    public BuildPrintReport(Context context)
    {
        this.mContext = context;
    }

    /**
     * Measures the view with unspecified specs so it takes its natural content size, lays it out
     * at the origin and draws it into an ARGB_8888 bitmap of exactly that size. This is how the
     * table built in doInBackground, which is never placed in a window, is rendered.
     */
    public  Bitmap createBitmapFromView(View v){

        v.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v .getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return bitmap;
    }

    /**
     * Cuts the bitmap into an xCount by yCount grid indexed [column][row]. Tile size uses integer
     * division, so leftover pixels at the right and bottom fall in no tile: a 1000 px wide bitmap
     * with xCount 3 gives tiles 333 px wide at 0, 333 and 666. A count of zero divides by zero.
     */
    public Bitmap[][] splitBitmap(Bitmap bitmap, int xCount, int yCount) {
        // Allocate a two dimensional array to hold the individual images.
        Bitmap[][] bitmaps = new Bitmap[xCount][yCount];
        int width, height;
        // Divide the original bitmap width by the desired vertical column count
        width = bitmap.getWidth() / xCount;
        // Divide the original bitmap height by the desired horizontal row count
        height = bitmap.getHeight() / yCount;
        // Loop the array and create bitmaps for each coordinate
        for(int x = 0; x < xCount; ++x) {
            for(int y = 0; y < yCount; ++y) {
                // Create the sliced bitmap
                bitmaps[x][y] = Bitmap.createBitmap(bitmap, x * width, y * height, width, height);
            }
        }
        // Return the array
        return bitmaps;
    }

    /**
     * Cuts the picture into horizontal strips of 200 rows. For example, a height of 450 gives
     * strips at rows 0 and 200, then a last strip of 50 rows starting at row 400.
     */
    public  ArrayList<Bitmap> splitBitmap(Bitmap picture)
    {
        ArrayList<Bitmap> output =new ArrayList<>();
        Bitmap cache;
        int x=0;
        // The strict comparison leaves the last strip to the code after the loop, which keeps it
        // non-empty for any positive height: a height of exactly 400 gives one strip from the loop
        // and a residual strip of 200 rows at row 200.
        while (x+200<picture.getHeight())
        {
           cache= Bitmap.createBitmap(picture,0,x,picture.getWidth(),200);
           x+=200;
           output.add(cache);
        }

        // The last strip takes the remaining rows.
        int residue =picture.getHeight()-x;
        cache= Bitmap.createBitmap(picture,0,x,picture.getWidth(),residue);
        output.add(cache);
        return output;


    }

    /**
     * Scales the whole bitmap by separate horizontal and vertical factors so the result is
     * newWidth by newHeight, without filtering. For a 1086 by 900 input and a 362 by 300 target,
     * both factors are one third.
     */
    public  Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float)newWidth/width);
        float scaleHeight = ((float)newHeight/height);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Packs the raw pixel bytes of the bitmap into one array by copying a grid of chunks one after
     * another. (int) Math.sqrt(10) is 3, so the grid is 3 by 3 with 9 chunks. The loops go left to
     * right across each band of chunkHeight rows, then down to the next band, so the bytes are
     * ordered by chunk rather than by image row.
     */
    private byte[] getBitmapBytes(Bitmap bitmap) {

        int chunkNumbers = 10;

        int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();

        byte[] imageBytes = new byte[bitmapSize];

        int rows, cols;
        int chunkHeight, chunkWidth;
        rows = cols = (int) Math.sqrt(chunkNumbers);
        chunkHeight = bitmap.getHeight() / rows;
        chunkWidth = bitmap.getWidth() / cols;

        int yCoord = 0;
        int bitmapsSizes = 0;

        for (int x = 0; x < rows; x++) {
            int xCoord = 0;
            for (int y = 0; y < cols; y++) {
                Bitmap bitmapChunk = Bitmap.createBitmap(bitmap, xCoord, yCoord, chunkWidth, chunkHeight);

                byte[] bitmapArray = getBytesFromBitmapChunk(bitmapChunk);

                System.arraycopy(bitmapArray, 0, imageBytes, bitmapsSizes, bitmapArray.length);
                bitmapsSizes += bitmapArray.length;

                xCoord += chunkWidth;

                // Releases the chunk's pixel memory once its bytes are copied, before the next
                // chunk is made.
                bitmapChunk.recycle();
            }
            yCoord += chunkHeight;
        }
        return imageBytes;
    }

    /**
     * Copies the bitmap's pixels, in its own pixel format, into a heap ByteBuffer of rowBytes
     * times height bytes and returns that buffer's backing array.
     */
    private byte[] getBytesFromBitmapChunk(Bitmap bitmap) {
        int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmapSize);
        bitmap.copyPixelsToBuffer(byteBuffer);
        byteBuffer.rewind();
        return byteBuffer.array();
    }

    @Override
    protected ArrayList<byte[]> doInBackground(Transport... mData)
    {
        try {
            CreateReport.datasetLenght=0;
            // The black background shows in the 10 px top margin every cell gets, which separates
            // the rows.
            TableLayout table = new TableLayout(mContext);
            table.setBackgroundColor(Color.BLACK);
            TableRow headerRow = new TableRow(mContext);


            TextView datum1 = new TextView(mContext);
            datum1.setId(92);
            datum1.setText("Datum");
            datum1.setGravity(Gravity.CENTER);
            datum1.setPadding(14, 14, 14, 14);
            datum1.setTextColor(Color.BLACK);
            datum1.setTypeface(null, Typeface.BOLD);
            datum1.setBackgroundColor(Color.WHITE);
            // This params object is reused for the header sensor columns and for every sensor and
            // padding cell of the data rows, so all of them share weight 1 and the 10 px top
            // margin.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            params.setMargins(0, 10, 0, 0);
            headerRow.addView(datum1,params);

            // Four fixed sensor headers, T1 to T4, with ids 100 to 103; data rows are padded below
            // to the same four columns.
            for (int i = 0; i < 4; i++)
            {
                TextView teplomer1 = new TextView(mContext);
                teplomer1.setId(100+i);
                teplomer1.setText("     T" + String.valueOf(i + 1) + "     ");
                teplomer1.setGravity(Gravity.CENTER);
                teplomer1.setPadding(14, 14, 14, 14);
                teplomer1.setTypeface(null, Typeface.BOLD);
                teplomer1.setTextColor(Color.BLACK);
                teplomer1.setBackgroundColor(Color.WHITE);
                headerRow.addView(teplomer1,params);
            }
            table.addView(headerRow, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            Calendar actualReportingTime = Calendar.getInstance();
            Calendar endReportingTime = Calendar.getInstance();

            // Row labels show day, month and 24-hour time with no year, formatted in the device's
            // default locale and time zone.
            DateFormat formater = new SimpleDateFormat("dd.MM HH:mm");
            actualReportingTime.setTime(mData[0].getStartDate());
            endReportingTime.setTime(mData[0].getEndDate());

            // One row per interval from the start date, only while strictly before the end date:
            // start 08:00, end 09:00 and interval 15 give rows 08:00, 08:15, 08:30 and 08:45. An
            // interval of zero or less never reaches the end, so the loop does not stop.
            while (actualReportingTime.compareTo(endReportingTime) <0) {
                TableRow row = new TableRow(mContext);

                TextView datum = new TextView(mContext);
                datum.setId(92);
                datum.setText(formater.format(actualReportingTime.getTime()));
                datum.setGravity(Gravity.CENTER);
                datum.setPadding(14, 14, 14, 14);
                datum.setTextColor(Color.BLACK);
                datum.setTypeface(null, Typeface.BOLD);
                datum.setBackgroundColor(Color.WHITE);
                LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params1.weight = 1.0f;
                params1.setMargins(0, 10, 0, 0);
                row.addView(datum, params1);

                // Each report adds exactly one cell, in list order: a temperature or --- for a
                // successful report and /// for a failed one, so column k holds the k-th report.
                for (SensorReport sensorReport : mData[0].getReports()) {
                    if (sensorReport.isSuccessful()) {
                        boolean found = false;
                        Calendar reportingTime = Calendar.getInstance();

                        // Only the first record inside the window is used; the break skips later
                        // records for the same row.
                        for (ReportData reportData : sensorReport.getReport().Data) {
                            reportingTime.setTime(reportData.RecordTime);
                            // Record times are shifted forward by the device's time-zone offset at
                            // that time before they are compared with the row time.
                            reportingTime.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(reportData.RecordTime.getTime()));
                            long match = reportingTime.getTimeInMillis() - actualReportingTime.getTimeInMillis();
                            // A record belongs to the row only if its shifted time is strictly
                            // within 90 seconds of the row time: a row at 10:00:00 takes a record
                            // at 10:01:00 (match 60000) but not one at 10:01:30 (match exactly
                            // 90000).
                            if (match > -90000 && match < 90000) {
                                // A temperature of -1000 is shown as ---, like a missing record,
                                // but still counts as found.
                                if (reportData.Temperature != -1000) {
                                    TextView teplomer = new TextView(mContext);
                                    teplomer.setId(1001);
                                    teplomer.setText(reportData.Temperature + " °C");
                                    teplomer.setGravity(Gravity.CENTER);
                                    teplomer.setPadding(14, 14, 14, 14);
                                    teplomer.setTypeface(null, Typeface.BOLD);
                                    teplomer.setTextColor(Color.BLACK);
                                    teplomer.setBackgroundColor(Color.WHITE);
                                    row.addView(teplomer,params);
                                } else {
                                    TextView teplomer = new TextView(mContext);
                                    teplomer.setId(1001);
                                    teplomer.setText("---");
                                    teplomer.setGravity(Gravity.CENTER);
                                    teplomer.setPadding(14, 14, 14, 14);
                                    teplomer.setTypeface(null, Typeface.BOLD);
                                    teplomer.setTextColor(Color.BLACK);
                                    teplomer.setBackgroundColor(Color.WHITE);
                                    row.addView(teplomer,params);
                                }
                                found = true;
                                break;
                            }
                        }
                        if(!found){
                            TextView teplomer = new TextView(mContext);
                            teplomer.setId(1001);
                            teplomer.setText("---");
                            teplomer.setGravity(Gravity.CENTER);
                            teplomer.setPadding(14, 14, 14, 14);
                            teplomer.setTypeface(null, Typeface.BOLD);
                            teplomer.setTextColor(Color.BLACK);
                            teplomer.setBackgroundColor(Color.WHITE);
                            row.addView(teplomer,params);
                        }

                    } else {
                        // A report that was not successful shows /// in every row.
                        TextView teplomer = new TextView(mContext);
                        teplomer.setId(1001);
                        teplomer.setText("///");
                        teplomer.setGravity(Gravity.CENTER);
                        teplomer.setPadding(14, 14, 14, 14);
                        teplomer.setTypeface(null, Typeface.BOLD);
                        teplomer.setTextColor(Color.BLACK);
                        teplomer.setBackgroundColor(Color.WHITE);
                        row.addView(teplomer,params);
                    }

                }

                // Pads the row to four sensor columns. With more than four reports missingColumns
                // is negative, so no padding is added.
                int missingColumns=4-mData[0].getReports().size();
                for (int i = 0; i < missingColumns; i++)
                {
                    TextView teplomer1 = new TextView(mContext);
                    teplomer1.setId(100+i);
                    teplomer1.setText("///");
                    teplomer1.setGravity(Gravity.CENTER);
                    teplomer1.setPadding(14, 14, 14, 14);
                    teplomer1.setTypeface(null, Typeface.BOLD);
                    teplomer1.setTextColor(Color.BLACK);
                    teplomer1.setBackgroundColor(Color.WHITE);
                    row.addView(teplomer1,params);
                }

                table.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // Raises the static counter reset at the top by 0.63 for each row added.
                CreateReport.datasetLenght += 0.63;

                // Advances by the transport's interval in minutes; Calendar.add carries over into
                // hours, days and months.
                actualReportingTime.add(Calendar.MINUTE, mData[0].getInterval());
            }
            Bitmap bitmap = createBitmapFromView(table);
            // The table is scaled to 362 px wide and its height in proportion. For example, 1086 px
            // wide and 900 px tall gives height 300; 403 px wide and 285 px tall gives 256.
            int height =bitmap.getHeight()*362/bitmap.getWidth();
            Bitmap output =resizeBitmap(bitmap, 362,height);
            ArrayList<Bitmap> bitmaps= splitBitmap(output);

            ArrayList<byte[]> out =new ArrayList<>();
            // Each strip becomes one byte array through Utils.decodeBitmap, in top-to-bottom
            // order.
            for(Bitmap bitmap1:bitmaps)
            {
                out.add(Utils.decodeBitmap(bitmap1));
            }
            return out;

        }
        catch (Exception ex)
        {
            // Any exception while building or rendering is logged under tag EX, and the task
            // result becomes null instead of a list.
            Log.d("EX",String.valueOf(ex) );
            return null;
        }



    }

    /**
     * Runs on the UI thread before doInBackground and adds nothing beyond the default behaviour.
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();


    }
}
