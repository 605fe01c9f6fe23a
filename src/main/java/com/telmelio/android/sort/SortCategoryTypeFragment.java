/*
 * List of game categories shown two to a row: a PullListSaveFragment with pull-down and pull-up
 * both off loads the category list, and the inner CategoryTypeAdapter maps each list row to a pair
 * of items. Row r shows items 2r and 2r+1, and the right cell is hidden when the item count is odd
 * and r is the last row. Each cell shows a category name and icon, and a tap opens
 * CategoryActivity with that CategoryType under "category". Row views are built in code from two
 * inflated item layouts and kept in a ViewHolder stored as the row's tag.
 */
package com.telmelio.android.sort;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.PullListAdapter;
import com.telmelio.android.common.base.PullListSaveFragment;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.model.BeanInterface;
import com.telmelio.android.common.model.CategoryType;
import com.telmelio.android.common.model.request.CategoryTypeListReq;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.widget.pulllistview.PullListViewViewHolder;

import java.util.List;

/**
 * 游戏分类列表，每行两个，单双行做一起绑定
 * 
 */
public class SortCategoryTypeFragment extends PullListSaveFragment {

	/**
	 * Created in onCreate; getAdapter returns null before that.
	 */
	private CategoryTypeAdapter adapter;
	private LayoutInflater inflater;
	@Override
	protected PullListAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void init() {
	}


	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		// No list-level listener is used; each half of a row gets its own listener in setClick.
		return null;
	}

	@Override
	protected String getBeanName() {
		return CategoryType.class.getName();
	}

	@Override
	protected String getUrl() {
		CategoryTypeListReq categoryTypeListReq = new CategoryTypeListReq();
		String url = Interface.CATEGORY_TYPE_LIST
				+ categoryTypeListReq.toUrlString();
		return url;
	}

	@Override
	protected boolean isSavePagerStatus() {
		return true;
	}

	@Override
	protected boolean isPullDown() {
		return false;
	}

	@Override
	protected boolean isPullUp() {
		return false;
	}

	@Override
	protected String getPullDownTimeTag() {
		return SortCategoryTypeFragment.class.getName();
	}

	@Override
	protected String getJsonArrayName() {
		return "result";
	}

	@Override
	protected boolean isSaveTabStatus() {
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept because the ViewHolder inflates the item layouts through it.
		inflater = LayoutInflater.from(getActivity());
		// 4 is passed as the adapter's fragmentPosition.
		adapter = new CategoryTypeAdapter(getActivity(), imageFetcher, list,4);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class CategoryTypeAdapter extends PullListAdapter {

		public CategoryTypeAdapter(Context context, ImageFetcher imageFecter,
				List<? extends BeanInterface> beanList, int fragmentPosition) {
			super(context, imageFecter, beanList,
					fragmentPosition);
		}

		@Override
		protected PullListViewViewHolder getViewHolder(View converView) {
			ViewHolder holder = null;
			// A new holder builds its row view and stores itself as the tag, so a recycled
			// convertView returns the same holder.
			if (converView == null) {
				holder = new ViewHolder();
				holder.getView().setTag(holder);
			} else {
				holder = (ViewHolder) converView.getTag();
			}
			return holder;
		}

		@Override
		public int getCount() {
			if (list == null) {
				return 0;
			} else {
				// Rounds up to whole rows: 5 items give 5 / 2 + 1 = 3 rows, and 4 items give 2.
				if (list.size() % 2==0) {
					return list.size() / 2;
				} else {
					return (list.size() / 2) + 1;
				}
			}
		}

		

		private class ViewHolder extends PullListViewViewHolder {

			private View leftView;
			private View rightView;

			private RecyclingImageView leftImage;
			private TextView leftText;

			private RecyclingImageView rightImage;
			private TextView rightText;

			@Override
			public View getView() {
				// Built once per holder as a horizontal LinearLayout with the two item views. Both
				// have width WRAP_CONTENT and weight 1, so they share the leftover width equally.
				if (view == null) {
					LinearLayout parent = new LinearLayout(getActivity());
					parent.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
					parent.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,
							1);
					// The getters are called first so leftView and rightView are already inflated
					// when addView reads the fields directly.
					this.getLeftView().setLayoutParams(params);
					this.getRightView().setLayoutParams(params);
					parent.addView(leftView);
					parent.addView(rightView);
					view = parent;
				}
				return view;
			}

			public View getLeftView() {
				if (leftView == null) {
					// Inflated without a parent; getView later gives them LinearLayout params.
					leftView = SortCategoryTypeFragment.this.inflater.inflate(
							R.layout.sort_category_item,null);
				}
				return leftView;
			}

			public View getRightView() {
				if (rightView == null) {
					rightView = SortCategoryTypeFragment.this.inflater.inflate(
							R.layout.sort_category_item,null);
				}
				return rightView;
			}

			public RecyclingImageView getLeftImage() {
				if (leftImage == null) {
					leftImage = (RecyclingImageView) getLeftView().findViewById(R.id.sort_category_item_iv_img);
					LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) leftImage
							.getLayoutParams();
					// The icon is made square, a quarter of Env.screenWidth wide: a 1080 px screen
					// gives 270 × 270 px. The cast requires the icon's parent in
					// sort_category_item to be a LinearLayout.
					param.height = param.width= Env.screenWidth / 4;
					leftImage.setLayoutParams(param);
				}
				return leftImage;
			}

			public RecyclingImageView getRightImage() {
				if (rightImage == null) {
					rightImage = (RecyclingImageView) getRightView().findViewById(R.id.sort_category_item_iv_img);
					LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) rightImage
							.getLayoutParams();
					param.height = param.width = Env.screenWidth / 4;
					rightImage.setLayoutParams(param);
				}
				return rightImage;
			}

			public TextView getLeftText() {
				if (leftText == null) {
					leftText = (TextView) getLeftView().findViewById(R.id.sort_category_item_tv_name);
				}
				return leftText;
			}

			public TextView getRightText() {
				if (rightText == null) {
					rightText = (TextView) getRightView()
							.findViewById(R.id.sort_category_item_tv_name);
				}
				return rightText;
			}
		}

		@Override
		protected void setItem(PullListViewViewHolder pHolder, int position) {
			final ViewHolder holder = (ViewHolder) pHolder;
			final CategoryType lType;
			View leftView = holder.getLeftView();
			// Row r takes item 2r on the left and 2r+1 on the right, so row 2 shows items 4 and 5.
			int lPosition = position*2;
			lType = (CategoryType)this.list.get(lPosition);
			if (lType != null) {
				setText(lType.getName(),holder.getLeftText());
				loadImage(holder.getLeftImage(),lType.getIcon());
			}
			setClick(leftView, lType);
			
			View rightView = holder.getRightView();
			int rPosition = position*2+1;
			int realSize = this.list.size();
			boolean isRightVisiable = false;
			// Despite its name, the flag is true when the right cell has no item. With 5 items,
			// row 2 has rPosition 5 == size, so the right cell is hidden. INVISIBLE keeps its
			// space, so the left cell keeps its width.
			if (realSize % 2 != 0 && rPosition ==  realSize) {
				isRightVisiable = true;
			}
			if (!isRightVisiable) {
				CategoryType rType = (CategoryType)this.list.get(rPosition);
				if (rType != null) {
					setText(rType.getName(), holder.getRightText());
					loadImage(holder.getRightImage(), rType.getIcon());
				}
				// Set explicitly because a recycled row may have been hidden while it showed the
				// last odd row.
				rightView.setVisibility(View.VISIBLE);
				setClick(rightView, rType);
			} else {
				rightView.setVisibility(View.INVISIBLE);
			}
			
		}
		
		/**
		 * Nothing is attached when the view or the type is null. The tap passes the type under
		 * "category", the key CategoryActivity reads.
		 */
		private void setClick(final View view, final CategoryType categoryType) {
			if (view != null && categoryType != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						Bundle bundle = new Bundle();
						bundle.putParcelable("category", categoryType);
						IntentUtils.startActivity(getActivity(),
								CategoryActivity.class, bundle);
					}
				});
			}

		}

		private void setText(String text, TextView textView) {
			if (text != null && textView != null) {
				textView.setText(text);
			}
		}

		private void loadImage(ImageView imageView, String url) {
			// The loading placeholder is set on the fetcher before each load. A null url shows the
			// same default drawable directly, with no fetch.
			SortCategoryTypeFragment.imageFetcher.setLoadingImage(R.drawable.app_default_circular);
			if (url != null && imageView != null) {
				SortCategoryTypeFragment.imageFetcher.loadImage(url, imageView);
			} else if (imageView != null){
				imageView.setImageResource(R.drawable.app_default_circular);
			}
		}

	}

}
