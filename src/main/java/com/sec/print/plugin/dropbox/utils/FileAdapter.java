/*
 * Shows FileForm entries as list rows with a name, date, size and type icon, and asks Picasso for
 * a thumbnail of each non-folder row when a Picasso instance exists. getCount, getFile and getView
 * all read the adapter's own fileList, not ArrayAdapter's internal storage. Because of this, the
 * caller must call notifyDataSetChanged after setFileList. Icons are decoded once in the
 * constructor and shared by all rows. setBitmap sets a row's icon at once, and getDrawableResId
 * supplies the same icon as Picasso's placeholder.
 */
package com.sec.print.plugin.dropbox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.print.plugin.dropbox.R;
import com.sec.print.plugin.dropbox.thumbnail.FileThumbnailRequestHandler;
import com.sec.print.plugin.dropbox.thumbnail.PicassoClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.sec.print.plugin.dropbox.utils.Constants.FILE_EXTENTION_DOC;
import static com.sec.print.plugin.dropbox.utils.Constants.FILE_EXTENTION_DOCX;
import static com.sec.print.plugin.dropbox.utils.Constants.FILE_EXTENTION_FOLDER;
import static com.sec.print.plugin.dropbox.utils.Constants.FILE_EXTENTION_HWP;
import static com.sec.print.plugin.dropbox.utils.Constants.FILE_EXTENTION_PDF;
import static com.sec.print.plugin.dropbox.utils.Constants.FILE_EXTENTION_PPT;
import static com.sec.print.plugin.dropbox.utils.Constants.FILE_EXTENTION_PPTX;
import static com.sec.print.plugin.dropbox.utils.Constants.FILE_EXTENTION_TXT;
import static com.sec.print.plugin.dropbox.utils.Constants.FILE_EXTENTION_XLS;
import static com.sec.print.plugin.dropbox.utils.Constants.FILE_EXTENTION_XLSX;
import static com.sec.print.plugin.dropbox.utils.Constants.FILE_EXTENTION_XPS;
import static com.sec.print.plugin.dropbox.utils.Constants.FILE_UP_TO;

public class FileAdapter extends ArrayAdapter<FileForm> {

    /**
     * Multiplying by this divides by 1024, turning bytes into KB and KB into MB.
     */
    private static final double INV_KB = 1.0 / 1024.0;
    /**
     * Starts empty, so getCount returns 0 before setFileList is called.
     */
    private List<FileForm> fileList = new ArrayList<>();
    private final LayoutInflater mVi;

    private Bitmap mBitmapOfImage;
    private Bitmap mBitmapOfDoc;
    private Bitmap mBitmapOfPPT;
    private Bitmap mBitmapOfExcel;
    private Bitmap mBitmapOfPdf;
    private Bitmap mBitmapOfHwp;
    private Bitmap mBitmapOfTxt;
    private Bitmap mBitmapOfXps;
    private Bitmap mBitmapOfFolder;
    private Bitmap mBitmapOfUpto;

    public FileAdapter(final Context context) {
        // Resource id 0 is passed because getView inflates its own row layout and never uses
        // ArrayAdapter's default view.
        super(context, 0);
        mVi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Decoding here keeps resource decoding out of getView.
        loadBitmap(context);
    }

    public void setFileList(final List<FileForm> fileList) {
        // Stores the caller's list reference itself, so later changes by the caller appear on the
        // next redraw; nothing is redrawn until notifyDataSetChanged is called.
        this.fileList = fileList;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public long getItemId(final int position) {
        // The row position doubles as the id, so ids shift when rows move.
        return position;
    }

    public FileForm getFile(final int position) {
        // Throws IndexOutOfBoundsException for a position outside fileList.
        return fileList.get(position);
    }

    @Override
    public void remove(final FileForm object) {
        // Removes the entry from both lists: fileList drives what is drawn, and
        // ArrayAdapter.remove notifies observers when notify-on-change is on, which is its
        // default.
        fileList.remove(object);
        super.remove(object);
    }

    @NonNull
    @SuppressWarnings("StringEquality")
    @Override
    public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        View v = convertView;
        final FileForm p = fileList.get(position);
        FileViewWrapper fileWrapper;

        if (v == null) {
            // Inflated without a parent, so layout params on the row's root element are not
            // applied.
            v = mVi.inflate(R.layout.doc_file_search_rowlist, null);
            // The holder is stored in the tag, so a recycled row reuses its cached child views
            // instead of looking them up again.
            fileWrapper = new FileViewWrapper(v);
            v.setTag(fileWrapper);
        } else {
            fileWrapper = (FileViewWrapper) v.getTag();
        }

        fileWrapper.getFileName().setText(p.getFileName());
        // The FILE_UP_TO row shows a localized label in place of its own name.
        if (p.getFileExtension().equals(FILE_UP_TO)) {
            fileWrapper.getFileName().setText(getContext().getString(R.string.txt_up_to));
        }

        fileWrapper.getFileDate().setText(formatDate(p.getFileDate()));
        fileWrapper.getFileSize().setText(formatSize(p.getFileSize()));

        // The static icon is set first; for non-folder rows Picasso then shows the placeholder
        // and, once loaded, the thumbnail.
        setBitmap(fileWrapper.getFileImg(), p.getFileExtension());

        // Thumbnails are requested only for non-folders and only when a Picasso instance exists;
        // otherwise the static icon stays. A folder row cancels the request that the recycled row
        // may still have pending, so it cannot overwrite the folder icon.
        if (PicassoClient.getPicasso() != null && !Utils.isFolder(p)) {
            PicassoClient.getPicasso().load(FileThumbnailRequestHandler.buildPicassoUri(p.getFolderName())).placeholder(getDrawableResId(p.getFileExtension())).into(fileWrapper.getFileImg());
        } else if (PicassoClient.getPicasso() != null) {
            PicassoClient.getPicasso().cancelRequest(fileWrapper.getFileImg());
        }

        fileWrapper.getFileImg().setFocusable(false);

        return v;
    }

    private String formatDate(final Date date) {
        // A null date shows as an empty string; Utils.formattingDate is given the device's default
        // locale.
        return date == null ? "" : Utils.formattingDate(date, Locale.getDefault(), false);
    }

    private String formatSize(final long size) {
        // A size of -1 leaves the size field empty.
        if (size == -1) {
            return "";
        }

        final DecimalFormat df = new DecimalFormat("#.##");
        String unit = " KB";

        // Converts bytes to KB and switches to MB from 1024 KB. For example, 2,000,000,000 bytes
        // give 1953125 KB, then about 1907.3486 MB, which #.## formats as 1907.35.
        double reSize = size * INV_KB;

        if (reSize >= 1024) {
            reSize = reSize * INV_KB;
            unit = " MB";
        }

        final StringBuilder resultBuffer = new StringBuilder(df.format(reSize));
        // Commas go every three digits to the left of the '.'. In 1907.35 the point is at index 4,
        // so one comma at index 1 gives "1,907.35 MB". For a whole number such as 2000, indexOf
        // returns -1, so the loop inserts no comma.
        int commaOffset = resultBuffer.indexOf(".");
        commaOffset -= 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        resultBuffer.append(unit);

        return resultBuffer.toString();
    }


    /**
     * Bitmap
     */

    private void loadBitmap(Context context) {
        // Each Bitmap object is decoded once per adapter and set on every row of the matching
        // type.
        mBitmapOfImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.contents_file_format_icon_img);
        mBitmapOfDoc = BitmapFactory.decodeResource(context.getResources(), R.drawable.contents_file_format_icon_doc);
        mBitmapOfPPT = BitmapFactory.decodeResource(context.getResources(), R.drawable.contents_file_format_icon_ppt);
        mBitmapOfExcel = BitmapFactory.decodeResource(context.getResources(), R.drawable.contents_file_format_icon_xls);
        mBitmapOfPdf = BitmapFactory.decodeResource(context.getResources(), R.drawable.contents_file_format_icon_pdf);
        mBitmapOfHwp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file_hwp_t);
        mBitmapOfTxt = BitmapFactory.decodeResource(context.getResources(), R.drawable.contents_file_format_icon_txt);
        mBitmapOfXps = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file_xps_t);
        mBitmapOfFolder = BitmapFactory.decodeResource(context.getResources(), R.drawable.contents_file_format_icon_folder);
        mBitmapOfUpto = BitmapFactory.decodeResource(context.getResources(), R.drawable.contents_file_format_icon_folder_back);
    }

    /**
     * Lowercases the type so that "PDF" and "pdf" share an icon. Any type not listed, image
     * extensions included, gets the generic image icon. Its mapping must stay in step with
     * getDrawableResId, or the Picasso placeholder would differ from the icon set here.
     */
    private void setBitmap(ImageView imageView, String fileType) {
        // called when drawing a view.
        fileType = fileType.toLowerCase();

        if (fileType.equals(FILE_EXTENTION_TXT)) {
            imageView.setImageBitmap(mBitmapOfTxt);
        } else if (fileType.equals(FILE_EXTENTION_XPS)) {
            imageView.setImageBitmap(mBitmapOfXps);
        } else if (fileType.equals(FILE_EXTENTION_HWP)) {
            imageView.setImageBitmap(mBitmapOfHwp);
        } else if (fileType.equals(FILE_EXTENTION_PPT) ||
            fileType.equals(FILE_EXTENTION_PPTX)) {
            imageView.setImageBitmap(mBitmapOfPPT);
        } else if (fileType.equals(FILE_EXTENTION_DOC) ||
            fileType.equals(FILE_EXTENTION_DOCX)) {
            imageView.setImageBitmap(mBitmapOfDoc);
        } else if (fileType.equals(FILE_EXTENTION_PDF)) {
            imageView.setImageBitmap(mBitmapOfPdf);
        } else if (fileType.equals(FILE_EXTENTION_XLS) ||
            fileType.equals(FILE_EXTENTION_XLSX)) {
            imageView.setImageBitmap(mBitmapOfExcel);
        } else if (fileType.equals(FILE_EXTENTION_FOLDER)) {
            imageView.setImageBitmap(mBitmapOfFolder);
        } else if (fileType.equals(FILE_UP_TO)) {
            imageView.setImageBitmap(mBitmapOfUpto);
        } else {
            imageView.setImageBitmap(mBitmapOfImage);
        }
    }

    /**
     * Same mapping as setBitmap, returned as a resource id for Picasso's placeholder.
     */
    private int getDrawableResId(String fileType) {
        fileType = fileType.toLowerCase();

        if (fileType.equals(FILE_EXTENTION_TXT)) {
            return R.drawable.contents_file_format_icon_txt;
        } else if (fileType.equals(FILE_EXTENTION_XPS)) {
            return R.drawable.icon_file_xps_t;
        } else if (fileType.equals(FILE_EXTENTION_HWP)) {
            return R.drawable.icon_file_hwp_t;
        } else if (fileType.equals(FILE_EXTENTION_PPT) ||
            fileType.equals(FILE_EXTENTION_PPTX)) {
            return R.drawable.contents_file_format_icon_ppt;
        } else if (fileType.equals(FILE_EXTENTION_DOC) ||
            fileType.equals(FILE_EXTENTION_DOCX)) {
            return R.drawable.contents_file_format_icon_doc;
        } else if (fileType.equals(FILE_EXTENTION_PDF)) {
            return R.drawable.contents_file_format_icon_pdf;
        } else if (fileType.equals(FILE_EXTENTION_XLS) ||
            fileType.equals(FILE_EXTENTION_XLSX)) {
            return R.drawable.contents_file_format_icon_xls;
        } else if (fileType.equals(FILE_EXTENTION_FOLDER)) {
            return R.drawable.contents_file_format_icon_folder;
        } else if (fileType.equals(FILE_UP_TO)) {
            return R.drawable.contents_file_format_icon_folder_back;
        } else {
            return R.drawable.contents_file_format_icon_img;
        }
    }


    /**
     * file view wrapper class
     */
    class FileViewWrapper {
        /**
         * Row root; each child view is looked up from it on first use and then cached, so
         * findViewById runs at most once per child per row view.
         */
        final View mBase;
        TextView mTextFileName;
        TextView mTextFileDate;
        TextView mTextFileSize;
        ImageView mFileImg;

        FileViewWrapper(final View base) {
            mBase = base;
        }

        TextView getFileName() {
            if (mTextFileName == null) {
                mTextFileName = mBase.findViewById(R.id.tv_FileName);
            }
            return mTextFileName;
        }

        TextView getFileDate() {
            if (mTextFileDate == null) {
                mTextFileDate = mBase.findViewById(R.id.tv_FileDate);
            }
            return mTextFileDate;
        }

        TextView getFileSize() {
            if (mTextFileSize == null) {
                mTextFileSize = mBase.findViewById(R.id.tv_FileSize);
            }
            return mTextFileSize;
        }

        ImageView getFileImg() {
            if (mFileImg == null) {
                mFileImg = mBase.findViewById(R.id.iv_fileImg);
            }
            return mFileImg;
        }
    }

}
