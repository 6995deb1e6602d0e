/*
 * Shows one intro slide. newInstance packs the title, description, background color and image
 * resource into the fragment arguments. onCreate reads them back into fields, and onCreateView
 * applies them to the layout. Because the values live in the arguments, they are available again
 * when the framework re-creates the fragment.
 */
package com.dravinor.animem2o.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravinor.animem2o.R;

public class AppIntroPage extends Fragment {

  public  String title;
  public   String description;
  /**
   * Both stay 0 when the fragment has no arguments.
   */
  public  int backgroundColor=0;
  public  int imageRes=0;



  public static AppIntroPage newInstance(String title, String description, int color,
                              int image) {
    AppIntroPage slideFragment = new AppIntroPage();

    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("description", description);
    args.putInt("bg_color", color);
    args.putInt("image", image);
    slideFragment.setArguments(args);
    return slideFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments the fields keep their defaults: null text and zero color and image.
    if (getArguments() != null) {
      this.title = getArguments().getString("title");
      this.description = getArguments().getString("description");
      this.backgroundColor = getArguments().getInt("bg_color");
      this.imageRes = getArguments().getInt("image");
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_app_intro_page, container, false);
    ((TextView) v.findViewById(R.id.title)).setText(title);
    ((TextView) v.findViewById(R.id.description)).setText(description);
    ImageView imageView = v.findViewById(R.id.image);
    imageView.setImageResource(imageRes);
    // The image's content description reuses the slide title.
    imageView.setContentDescription(title);
    v.setBackgroundColor(backgroundColor);
    return v;
  }
}
