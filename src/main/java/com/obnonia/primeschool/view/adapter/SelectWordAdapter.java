/*
 * Shows one animated GIF per word in an AdapterView. getView reuses rows through a ViewHolder tag,
 * builds a remote GIF address from the word's CharUtil encoding in upper case, and asks Glide to
 * load it as a 150 by 150 GIF into the row's ImageView. A request listener reaches into Glide's
 * GIF internals by reflection once the resource is ready, and both success and failure are left to
 * Glide's normal handling.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.CharUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SelectWordAdapter extends BaseAdapter {
    private final List<String> wordlist;
    private final LayoutInflater inflater;

    public SelectWordAdapter(Context context, List<String> wordlist) {
        this.wordlist = wordlist;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are only reached when the list
        // exists.
        return wordlist!=null?wordlist.size():0;
    }

    @Override
    public Object getItem(int position) {
        return wordlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        String word=wordlist.get(position);
        if(view==null){
            holder = new ViewHolder();
            // Inflated with a null root, so layout parameters on the layout's root element are
            // dropped and the AdapterView supplies defaults.
            view = inflater.inflate(R.layout.select_word_style,null);
            holder.word_img = view.findViewById(R.id.word_img);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        // The file name is the word's CharUtil encoding converted to upper case, followed by .gif.
        String path = "http://cdn.example/gif/data_gif/"+CharUtil.getUNICODEBytes(word).toUpperCase()+".gif";
        // Glide.with(view) ties the request to the view's lifecycle, and loading into a recycled
        // ImageView cancels its previous request, so a reused row does not end up showing an older
        // word's GIF.
        Glide.with(holder.word_img)
                .asGif()
                .override(150,150)
                .load(path)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        //反射获取gif的GifDecoder及其getDelay方法
                        try {
                            // Follows the private chain GifDrawable.state, then
                            // GifState.frameLoader, then GifFrameLoader.gifDecoder, and looks up
                            // GifDecoder.getDelay(int), making each accessible.
                            Field gifStateField = GifDrawable.class.getDeclaredField("state");
                            gifStateField.setAccessible(true);
                            Class gifStateClass = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
                            Field gifFrameLoaderField = gifStateClass.getDeclaredField("frameLoader");
                            gifFrameLoaderField.setAccessible(true);
                            Class gifFrameLoaderClass = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
                            Field gifDecoderField = gifFrameLoaderClass.getDeclaredField("gifDecoder");
                            gifDecoderField.setAccessible(true);
                            Class gifDecoderClass = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");
                            Object gifDecoder = gifDecoderField.get(gifFrameLoaderField.get(gifStateField.get(resource)));
                            Method getDelayMethod = gifDecoderClass.getDeclaredMethod("getDelay", int.class);
                            getDelayMethod.setAccessible(true);
                        } catch (Exception e) {
                            // Any failure, such as a field that the Glide build in use does not
                            // have, is printed and does not stop the image from showing.
                            e.printStackTrace();
                        }
                        // Returning false lets Glide go on to set the drawable on the target
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's default handling.
                        return false;
                    }
                })
                .into(holder.word_img);
        return view;
    }

    public static class ViewHolder{
        public ImageView word_img;
    }
}
