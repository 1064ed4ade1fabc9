/*
 * Implements a bus route search screen. An on-screen numeric keypad builds a route-number query,
 * matches from the local SQLite data fill a RecyclerView, and the user can switch to a list of
 * starred routes instead. Each key press goes through keyboardClicked, which edits searchString,
 * puts the adapter in filter mode, retitles the action bar, re-queries through refresh, and
 * announces an accessibility label. The inner adapter has a star state and a filter state; in
 * filter state it can show an expanded group's sub-routes directly under that group. Tapping a
 * route row opens the estimate activity, and tapping a star flips that route's favourite flag in
 * the database.
 */
package maxwin.com.busapp.activity.routesearch;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.NavFragment;
import maxwin.com.busapp.activity.RouteEstimateActivity_busReservation;
import maxwin.com.busapp.database.data.RouteDataItem;
import maxwin.com.busapp.specificUtil.keyBoard.KeyBoardViewInterface;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.ViewUtil;

public class RouteSearchFragment extends NavFragment implements KeyBoardViewInterface {
	private static final String TAG = "UPDATE_ROUTE";
	/**
	 * Loaded once in onCreate and reused by every ViewHolder for the starred and unstarred icons.
	 */
	private Drawable bookmarkSolid, bookmarkHollow;
	private ImageView imageView;
	private RecyclerView recyclerView;
	/**
	 * The query typed so far. It is reset to empty by btn_all, by showStarList, and by reloadDB
	 * when there are no favourites.
	 */
	String searchString = "";
	RouteSearchAdapter adapter;
	private boolean isRes;
	private Menu menu;
    /**
     * Holds no visible text of its own; its content description is rewritten and announced after
     * each search so screen readers report an empty result.
     */
    private TextView accessibilityLabel;

    public RouteSearchFragment() {
    }

	public RouteSearchFragment(boolean isRes) {
		this.isRes = isRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the star menu item never appears.
		setHasOptionsMenu(true);

        bookmarkSolid = Macro.getImage(getActivity().getApplicationContext(), R.drawable.ic_flag_halo2);
		bookmarkHollow = Macro.getImage(getActivity().getApplicationContext(), R.drawable.ic_flag);

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.route_search_fragment, container, false);
        ViewUtil.addMainViewGradient(getActivity().getApplicationContext(), view.findViewById(R.id.containor));
        // The keypad buttons live inside this fragment's layout, so their listeners are attached
        // once the view exists.
        addKeyBoardListener(view);
        accessibilityLabel = (TextView) view.findViewById(R.id.accessibilityLabel);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        // Must run after recyclerView and accessibilityLabel are looked up, because reloadDB
        // creates the adapter, attaches it, and may write the label.
        reloadDB();
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // updateData is inherited and receives mHandler, whose handleMessage shows a toast for
        // message codes 1, 2 and 3.
        updateData(mHandler);
        return view;
    }

    private void addKeyBoardListener(View keyBoardView) {
        // One listener is shared by all twelve keys. keyboardClicked tells them apart by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardClicked(v);
            }
        };
        keyBoardView.findViewById(R.id.btn0).setOnClickListener(onClickListener);
        keyBoardView.findViewById(R.id.btn1).setOnClickListener(onClickListener);
        keyBoardView.findViewById(R.id.btn2).setOnClickListener(onClickListener);
        keyBoardView.findViewById(R.id.btn3).setOnClickListener(onClickListener);
        keyBoardView.findViewById(R.id.btn4).setOnClickListener(onClickListener);
        keyBoardView.findViewById(R.id.btn5).setOnClickListener(onClickListener);
        keyBoardView.findViewById(R.id.btn6).setOnClickListener(onClickListener);
        keyBoardView.findViewById(R.id.btn7).setOnClickListener(onClickListener);
        keyBoardView.findViewById(R.id.btn8).setOnClickListener(onClickListener);
        keyBoardView.findViewById(R.id.btn9).setOnClickListener(onClickListener);
        keyBoardView.findViewById(R.id.btn_all).setOnClickListener(onClickListener);
        keyBoardView.findViewById(R.id.btn_back).setOnClickListener(onClickListener);
    }

    /**
     * Each call builds a new adapter and loads starred routes. If any exist they are shown;
     * otherwise the screen falls back to an empty filter state, with the list hidden and the
     * default title.
     */
    private void reloadDB() {
        Log.d(TAG, "reloadDB");
        SQLiteDatabase db = getDb();
        adapter = new RouteSearchAdapter(getActivity());
        adapter.starList = RouteDataItem.searchStar(db);
        recyclerView.setAdapter(adapter);
        if (adapter.starList.size() != 0) {
            adapter.setStarListAsPlayList();
        } else {
            searchString = "";
            adapter.setFilterListAsPlayList();
            refreshActionBarTitle("");
            adapter.refresh("");
            setupSearchRouteAccessibility(adapter, accessibilityLabel, "");
        }
    }


    @Override
    public void keyboardClicked(View v) {
        switch (v.getId()) {
            case R.id.btn0:
            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3:
            case R.id.btn4:
            case R.id.btn5:
            case R.id.btn6:
            case R.id.btn7:
            case R.id.btn8:
            case R.id.btn9:
                // Each digit comes from the button's own label, so the keypad's text defines what
                // gets appended to the query.
                searchString += ((TextView) v).getText();
                break;
            case R.id.btn_all:
                searchString = "";
                break;
            case R.id.btn_back:
                // Backspace: "123" becomes "12", and "" stays "" because endIndex stays 0 and
                // substring(0, 0) is empty.
                int endIndex = 0;
                if (searchString.length() > 0) {
                    endIndex = searchString.length() - 1;
                }
                searchString = searchString.substring(0, endIndex);
                break;
            default:
                break;
        }
        // Every key, including an unmatched id, leaves star mode and re-runs the search. refresh
        // also collapses any expanded group.
        adapter.setFilterListAsPlayList();
        refreshActionBarTitle(searchString);
        adapter.refresh(searchString);
        setupSearchRouteAccessibility(adapter, accessibilityLabel, searchString);
    }

    /**
     * When nothing matches, the label tells an empty query apart from a query with no results.
     * When there are matches, the description is cleared. The hover event makes the accessibility
     * service read it.
     */
    private void setupSearchRouteAccessibility(RecyclerView.Adapter adapter, TextView accessibilityLabel, String route) {
        if (adapter.getItemCount() == 0) {
            if (route.equals("")) {
                accessibilityLabel.setContentDescription("請輸入路線");
            }else {
                accessibilityLabel.setContentDescription("查無此路線");
            }
        } else {
            accessibilityLabel.setContentDescription("");
        }
        accessibilityLabel.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
    /**
     * Overload for the favourites view, where an empty list gets its own spoken message.
     */
    private void setupSearchRouteAccessibility(RecyclerView.Adapter adapter, TextView accessibilityLabel) {
        if (adapter.getItemCount() == 0) {
            accessibilityLabel.setContentDescription("尚無最愛路線");
        } else {
            accessibilityLabel.setContentDescription("");
        }
        accessibilityLabel.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
    public void refreshActionBarTitle() {
        refreshActionBarTitle(searchString);
    }

    public void refreshActionBarTitle(String title) {
        // An empty query shows the screen's default title string resource instead of a blank
        // title.
        if (title.equals("")) {
            setActionBarTitle(R.string.action_bar_title_route_search);
        } else {
            setActionBarTitle(title);
        }
    }


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items inflated earlier into the same menu are not duplicated.
		menu.clear();
		this.menu = menu;
		inflater.inflate(R.menu.menu, menu);
        Macro.changeTintColor(menu.findItem(R.id.action_list_star), ViewUtil.getColor(getActivity().getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
        super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == (R.id.action_list_star)) {
			showStarList();
            // Runs after showStarList so getItemCount already reflects star state when the label
            // is chosen.
            setupSearchRouteAccessibility(adapter, accessibilityLabel);
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			getNav().onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Reloads starred routes from the database because stars may have been toggled since the last
	 * load. searchString is cleared so the next digit starts a new query.
	 */
	private void showStarList() {
		SQLiteDatabase db = getDb();
		adapter.starList = RouteDataItem.searchStar(db);
		adapter.setStarListAsPlayList();
		setActionBarTitle(R.string.action_bar_title_route_search);
		searchString = "";
	}


	class RouteSearchAdapter extends RecyclerView.Adapter<RouteSearchAdapter.ViewHolder> {
		/**
		 * Position in filterList of the expanded group, or null when none is expanded. subList is
		 * non-null only while selectedGroup is set.
		 */
		Integer selectedGroup = null;
		Context context;
		ArrayList<RouteDataItem> filterList;
		ArrayList<RouteDataItem> starList;
		ArrayList<RouteDataItem> subList;
		/**
		 * Chooses which list backs getItemCount and onBindViewHolder.
		 */
		State state;

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			private TextView text1, text11, text2, text22;
			private ImageButton star, gexpand;
			private TextView gid, gname;
			/**
			 * The position passed in at bind time. clickGroup stores it as selectedGroup.
			 */
			private int index;
			RouteDataItem routeDataItem;

			public ViewHolder(View view) {
				super(view);
				text1 = (TextView) view.findViewById(R.id.text1);
				text2 = (TextView) view.findViewById(R.id.text2);
				star = (ImageButton) view.findViewById(R.id.star);
				gid = (TextView) view.findViewById(R.id.gid);
				gname = (TextView) view.findViewById(R.id.gname);
				gexpand = (ImageButton) view.findViewById(R.id.gexpand);
				text11 = (TextView) view.findViewById(R.id.text11);
				text22 = (TextView) view.findViewById(R.id.text22);
				// The row, the star and the expand button all share onClick, which tells them
				// apart by view id.
				view.setOnClickListener(this);
				star.setOnClickListener(this);
				gexpand.setOnClickListener(this);
			}

			/**
			 * Picks one of three row layouts: group header, sub-route (text11/text22), or
			 * top-level route (text1/text2).
			 */
			void setRouteDataItem(RouteDataItem routeDataItem, int index) {
				this.index = index;
				this.routeDataItem = routeDataItem;
				if (routeDataItem.isGroup) {
					setGroup(routeDataItem);
				} else {
					if (routeDataItem.isSub) {
						setSubSingle(routeDataItem);
					} else {
						setLeadSingle(routeDataItem);
					}
				}
			}

			private void setGroup(RouteDataItem routeDataItem) {
				gid.setVisibility(View.VISIBLE);
				gname.setVisibility(View.VISIBLE);
				gexpand.setVisibility(View.VISIBLE);
				text1.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);
				star.setVisibility(View.GONE);
				text11.setVisibility(View.GONE);
				text22.setVisibility(View.GONE);

				if (WaitBusApplication.language.equals("en")) {
					gid.setText(routeDataItem.nameEn);
					gname.setText(routeDataItem.ddesEn);
				} else {
					gid.setText(routeDataItem.gzName);
					gname.setText(routeDataItem.ddes);
				}
			}

			private void setSingle(RouteDataItem routeDataItem) {
				gid.setVisibility(View.GONE);
				gname.setVisibility(View.GONE);
				gexpand.setVisibility(View.GONE);
				text1.setVisibility(View.VISIBLE);
				text2.setVisibility(View.VISIBLE);
				star.setVisibility(View.VISIBLE);
				// Shared by lead and sub rows. It shows the star and sets its icon before the
				// caller picks which text pair to show.
				setStarImage(routeDataItem.star);
			}

			private void setLeadSingle(RouteDataItem routeDataItem) {
				setSingle(routeDataItem);

				text1.setVisibility(View.VISIBLE);
				text2.setVisibility(View.VISIBLE);
				text11.setVisibility(View.GONE);
				text22.setVisibility(View.GONE);

				if (WaitBusApplication.language.equals("en")) {
					text1.setText(routeDataItem.nameEn);
					text1.setContentDescription(routeDataItem.nameEn);
					text2.setText(routeDataItem.ddesEn);
					// In English the spoken description still comes from ddes, with "-" replaced,
					// while the visible text uses ddesEn.
					text2.setContentDescription(routeDataItem.ddes.replace("-", "往"));
				} else {
					text1.setText(routeDataItem.gzName);
					text1.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.CELL_ROUTE_NUMBER));
					text1.setContentDescription(routeDataItem.gzName);
					text2.setText(routeDataItem.ddes);
					text2.setContentDescription(routeDataItem.ddes.replace("-", "往"));
				}

				text2.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.CELL_DES));
			}

			private void setSubSingle(RouteDataItem routeDataItem) {
				setSingle(routeDataItem);

				text1.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);

				text11.setVisibility(View.VISIBLE);
				text22.setVisibility(View.VISIBLE);

				if (WaitBusApplication.language.equals("en")) {
					text11.setText(routeDataItem.nameEn);
					text11.setContentDescription(routeDataItem.nameEn);
					text22.setText(routeDataItem.ddesEn);
					text22.setContentDescription(routeDataItem.ddes.replace("-", "往"));
				} else {
					text11.setText(routeDataItem.gzName);
					text11.setContentDescription(routeDataItem.gzName);
					text22.setText(routeDataItem.ddes);
					text22.setContentDescription(routeDataItem.ddes.replace("-", "往"));
				}

				text22.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.CELL_DES));

			}

			private void setStarImage(boolean isStarred) {
				String contentDescription = "";
				// The spoken label is name, comma, destination text with "-" replaced, followed by
				// a hint that depends on whether the route is starred.
				contentDescription = routeDataItem.gzName + "," + routeDataItem.ddes.replace("-", "往");
				if (isStarred == true) {
					star.setImageDrawable(bookmarkSolid);
					contentDescription = contentDescription + "點擊取消最愛";
				} else {
					star.setImageDrawable(bookmarkHollow);
					contentDescription = contentDescription + "點擊加入最愛";
				}
				star.setContentDescription(contentDescription);
			}


			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.gexpand:
						clickGroup();
						break;
					case R.id.star:
						// Flips the flag, saves it with update, and redraws only this star icon.
						// The adapter is not re-notified.
						SQLiteDatabase db = getDb();
						boolean star = !routeDataItem.star;
						routeDataItem.star = star;
						routeDataItem.update(db);
						setStarImage(star);
						break;
					default:
						// Tapping anywhere on a group row expands or collapses it, just like the
						// expand button.
						if (routeDataItem.isGroup) {
							clickGroup();
							break;
						} else {
							Intent intent = new Intent(getActivity().getApplicationContext(), RouteEstimateActivity_busReservation.class);
							//點及cell進入某一路線的預估時間動態資訊圖面
							if (WaitBusApplication.language.equals("en")) {
								intent.putExtra("routeName", routeDataItem.nameEn);
								intent.putExtra("routeId", routeDataItem.routeId);
								intent.putExtra("gxcode", routeDataItem.gxcode);
								// "go" and "back" both start with the same string resource,
								// followed by the destination or the departure.
								intent.putExtra("go", (getString(R.string.routerSearch_go) + routeDataItem.destinationEn));
								intent.putExtra("back", (getString(R.string.routerSearch_go) + routeDataItem.departureEn));
							} else {
								intent.putExtra("routeName", routeDataItem.gzName);
								intent.putExtra("routeId", routeDataItem.routeId);
								intent.putExtra("gxcode", routeDataItem.gxcode);
								intent.putExtra("go", (getString(R.string.routerSearch_go) + routeDataItem.destination));
								intent.putExtra("back", (getString(R.string.routerSearch_go) + routeDataItem.departure));
							}

							startActivity(intent);
							break;
						}
				}

			}

			void clickGroup() {
				// Tapping the group that is already expanded collapses it. Tapping any other group
				// replaces the expansion with that group's sub-routes. A full notify is needed
				// because the item count changes.
				if (selectedGroup != null && selectedGroup == index) {
					selectedGroup = null;
					subList = null;
				} else {
					selectedGroup = index;
					subList = RouteDataItem.searchSubRoutes(getDb(), routeDataItem.routeId);
				}
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public ViewHolder onCreateViewHolder (ViewGroup viewGroup,int viewType){
			// create a new view
			View v = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.route_search_route_item, viewGroup, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder (ViewHolder holder,int position){
			// Example: selectedGroup = 2 and subList has 3 items, so subStart = 2 and subEnd = 5.
			// Positions 0–2 map to filterList[0–2], positions 3–5 map to subList[0–2], and
			// position 6 maps to filterList[3].
			switch (state) {
				case star:
					holder.setRouteDataItem(starList.get(position), position);
					break;
				case filter:
					if (subList == null) {
						holder.setRouteDataItem(filterList.get(position), position);
					} else {
						// sub routes are shown right after the expanded group
						int subStart = selectedGroup;
						int subEnd = selectedGroup + subList.size();
						if (subStart < position && position <= subEnd) {
							// Sub-route rows get index 0, not their own position.
							holder.setRouteDataItem(subList.get(position - subStart - 1), 0);
						} else {
							if (subStart >= position) {
								holder.setRouteDataItem(filterList.get(position), position);
							} else {
								holder.setRouteDataItem(filterList.get(position - subList.size()), position - subList.size());
							}

						}
					}

					break;
			}
		}

		@Override
		public int getItemCount () {
			switch (state) {
				case star:
					return starList.size();
				case filter:
					if (subList != null) {
						// While a group is expanded, its sub-routes are counted in addition to the
						// filter results.
						return filterList.size() + subList.size();
					} else {
						return filterList.size();
					}
				default:
					return 0;
			}
		}

		/**
		 * Starts in star state with empty lists, so the item count is 0 until a list is loaded.
		 */
		RouteSearchAdapter(Context context){
			this.context = context;
			filterList = new ArrayList<>();
			starList = new ArrayList<>();
			state = State.star;
		}

		void setFilterListAsPlayList() {
			state = State.filter;
			notifyDataSetChanged();
		}

		void setStarListAsPlayList() {
			state = State.star;
			notifyDataSetChanged();
			// Hides the list entirely when there are no favourites; the accessibility label then
			// explains why it is empty.
			if (starList.size() == 0) {
				recyclerView.setVisibility(View.GONE);
			} else {
				recyclerView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * An empty filter hides the list and skips the database query. Any other filter loads
		 * matches with RouteDataItem.search.
		 */
		void refresh(String filter) {
			if(filter.equals("")) {
				recyclerView.setVisibility(View.GONE);
			}else{
				recyclerView.setVisibility(View.VISIBLE);
			}
			// Collapses any expanded group before loading new results, so stale sub-route
			// positions cannot be used.
			subList = null;
			selectedGroup = null;
			filterList.clear();
			state = State.filter;
			if (filter.equals("")) {
				notifyDataSetChanged();
			} else {
				filterList = RouteDataItem.search(getDb(), filter);
				notifyDataSetChanged();
			}
		}
	}

	enum State {
		star, filter
	}

	/**
	 * Maps update result codes from updateData to toasts: 1, 2 and 3 each show a different
	 * message, and any other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Toast.makeText(getActivity(), "更新完成", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(getActivity(), "更新失敗", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};


}
