/*
 * Runs one entered text through three searches at once, as a countersign, as an account and as a
 * phone number, and merges the results into one list. A click on the search button shows a loading
 * dialog, clears the three completion flags, advances the round counter and starts three worker
 * threads. Each thread posts its outcome to the UI thread. There the outcome is dropped if a newer
 * round has started; otherwise it sets its flag and calls showAll. showAll builds the list only
 * after all three flags are set. The add buttons on the result cards call addFriend, which sends
 * the request on its own thread.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.CodeSearchResultAdapter;
import com.weldario.mark.app.compoment.SharedPreferencesHelper;
import com.weldario.mark.model.entity.FriendGroupInfo;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.FriendSearchResult;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

public class CodeWordSearchActivity extends Activity {

    private RelativeLayout friend_add;
    private RelativeLayout friend_intro;
    private ImageView back;
    private EditText search_code_et;
    private LinearLayout search;
    private AlertDialog processbar;
    private ListView code_lv;
    private RelativeLayout size0;
    /**
     * Text of the latest search; showAll and both card builders print it as the countersign,
     * account or phone label.
     */
    private String countersign;
    /**
     * Adapter for the countersign results; each round replaces it, and showAll sets it on the
     * list.
     */
    private CodeSearchResultAdapter codeadapter;
    /**
     * Footer card for a phone-number match, or null when the current round has none.
     */
    private View phoneCard;
    private View friendCard;
    /**
     * Header above countersign results; showAll adds it only when the adapter has items.
     */
    private View counterSignHint;
    /**
     * Avatar URL of the latest account-card result, set in initFriendCardView.
     */
    String url;
    // Completion flags for the countersign, account and phone number searches
    private boolean[] mAllFinishedFlag = {false, false, false};
    // Search round: a result of an earlier round (its dialog cancelled) is dropped
    private int mRound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_word_search);
        initView();
        initListener();
    }

    private void initListener() {
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// A new dialog is made on each click; showAll dismisses it once all three searches
				// report.
				processbar = new AlertDialog.Builder(CodeWordSearchActivity.this).create();
				processbar.show();
				View view = LayoutInflater.from(CodeWordSearchActivity.this).inflate(R.layout.circle_loading, null);
				// Set after show() because an AlertDialog installs its own content when first
				// shown, which would replace a view set earlier.
				processbar.getWindow().setContentView(view);
				// Cleared before any thread starts, so showAll waits for all three searches of
				// this round.
				mAllFinishedFlag[0] = false;
				mAllFinishedFlag[1] = false;
				mAllFinishedFlag[2] = false;
				// Captured per click; every UI callback compares it with mRound, so a slower
				// search from an earlier click cannot set flags or add views.
				final int round = ++mRound;
				FriendGroupInfo items1 = new FriendGroupInfo();
				// Starts from an empty list, so a failed countersign search still leaves showAll
				// an adapter with zero items.
				codeadapter = new CodeSearchResultAdapter(CodeWordSearchActivity.this, items1.friendInfoList);
				// Removes the previous round's cards and header so they do not pile up on the
				// list.
				if (phoneCard != null) {
					code_lv.removeFooterView(phoneCard);
					phoneCard = null;
				}
				if (friendCard != null) {
					code_lv.removeFooterView(friendCard);
					friendCard = null;
				}
				if (counterSignHint != null) {
					code_lv.removeHeaderView(counterSignHint);
					counterSignHint = null;
				}
				final String text = search_code_et.getText().toString();
				countersign = text;
				// Empty input only toasts and closes the dialog; no thread starts, so the flags
				// stay false.
				if ("".equals(text)) {
					Toast.makeText(CodeWordSearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
					processbar.dismiss();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Blocking network call on this worker thread; a null result means it
							// threw IOException.
							final FriendGroupInfo items = serachingCode(text);
							// Failure still sets the flag, so the other two searches can finish
							// the round.
							if (items == null) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (round != mRound) return;
										mAllFinishedFlag[0] = true;
										showAll();
									}
								});

							} else if (!"".equals(items.errorMsg)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (round != mRound) return;
										mAllFinishedFlag[0] = true;
										showAll();
									}
								});
							} else if (items.friendInfoList.size() == 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (round != mRound) return;
										// The server answered with no matches, so the adapter is
										// replaced with that empty list.
										codeadapter = new CodeSearchResultAdapter(CodeWordSearchActivity.this, items.friendInfoList);
										mAllFinishedFlag[0] = true;
										showAll();
									}
								});

							} else {
								// A non-empty result; initListView switches to the UI thread
								// itself.
								initListView(items, round);
							}
						}
					}).start();
					new Thread(new Runnable() {
						@Override
						public void run() {
							UserManager.getInstance();
							UserInfo user = UserManager.getUserInfo();
							FriendSearchResult items = null;
							try {
								// Account search; a null result means it threw IOException, and a
								// non-empty errorMsg means the server refused.
								items = NetManager.friendsearch(user, text);
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (items == null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (round != mRound) return;
										mAllFinishedFlag[1] = true;
										showAll();
									}
								});
							} else if (!"".equals(items.errorMsg)) {
								String msg = items.errorMsg;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (round != mRound) return;
										mAllFinishedFlag[1] = true;
										showAll();
									}
								});
							} else {
								// initFriendCardView switches to the UI thread and sets flag 1
								// there.
								initFriendCardView(items, round);
							}
						}
					}).start();
					new Thread(new Runnable() {
						@Override
						public void run() {
							UserManager.getInstance();
							UserInfo user = UserManager.getUserInfo();
							FriendSearchResult items = null;
							try {
								// Phone-number search, handled like the account search above but
								// reporting on flag 2.
								items = NetManager.phoneNOSearch(user, text);
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (items == null) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (round != mRound) return;
										mAllFinishedFlag[2] = true;
										showAll();
									}
								});

							} else if (!"".equals(items.errorMsg)) {
								String msg = items.errorMsg;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (round != mRound) return;
										mAllFinishedFlag[2] = true;
										showAll();
									}
								});
							} else {
								initPhoneCardView(items, round);
							}
						}
					}).start();
				}
			}
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeWordSearchActivity.this.finish();
            }
        });

    }

    /**
     * Builds the phone card from the first result entry, so it expects a non-empty result list,
     * then sets flag 2.
     */
    private void initPhoneCardView(final FriendSearchResult items, final int round) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (round != mRound) return;
				phoneCard = View.inflate(CodeWordSearchActivity.this, R.layout.phonecard, null);
				phoneCard.findViewById(R.id.cover).setVisibility(View.GONE);
				String userName = items.listFriendsSearchResults.get(0).userName;
				// The part before "@" is the local account key, e.g. "alice@host" gives "alice".
				String account = userName.split("@")[0];
				FriendInfo friendinfo = FriendManager.getFriendInfo(account);
				// A known friend gets the "added" marker instead of the add button.
				if (friendinfo != null) {
					phoneCard.findViewById(R.id.btn_add).setVisibility(View.GONE);
					phoneCard.findViewById(R.id.has_added).setVisibility(View.VISIBLE);
				} else {
					phoneCard.findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
					phoneCard.findViewById(R.id.has_added).setVisibility(View.GONE);
				}
				// Shows the list and hides the no-results view as soon as any match exists.
				code_lv.setVisibility(View.VISIBLE);
				size0.setVisibility(View.GONE);
				phoneCard.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addFriend(items.listFriendsSearchResults.get(0), phoneCard);
					}
				});
				TextView name = (TextView) phoneCard.findViewById(R.id.name);
				TextView intro = (TextView) phoneCard.findViewById(R.id.introduction);
				ImageView avatar = (ImageView) phoneCard.findViewById(R.id.avatar);
				TextView phoneNO = (TextView) phoneCard.findViewById(R.id.phone);
				FriendInfo friendInfo = items.listFriendsSearchResults.get(0);
				name.setText(friendInfo.nickName);
				// With an empty nickname, the account part of userName is shown instead.
				if ("".equals(friendInfo.nickName)) {
					name.setText(friendInfo.userName.split("@")[0]);
				}
				intro.setText(friendInfo.intro);
				// Shows the searched text, which is the matched phone number.
				phoneNO.setText("手机号:  " + countersign);
				ImageLoader.getInstance().displayImage(friendInfo.headImg, avatar);
				mAllFinishedFlag[2] = true;
				showAll();
			}
		});
	}

    /**
     * Builds the account card in the same way as the phone card, then sets flag 1.
     */
    private void initFriendCardView(final FriendSearchResult items, final int round) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (round != mRound) return;
				friendCard = View.inflate(CodeWordSearchActivity.this, R.layout.friendcard, null);
				code_lv.setVisibility(View.VISIBLE);
				size0.setVisibility(View.GONE);
				friendCard.findViewById(R.id.cover).setVisibility(View.GONE);


				String userName = items.listFriendsSearchResults.get(0).userName;
				String account = userName.split("@")[0];
				FriendInfo friendinfo = FriendManager.getFriendInfo(account);
				if (friendinfo != null) {
					friendCard.findViewById(R.id.btn_add).setVisibility(View.GONE);
					friendCard.findViewById(R.id.has_added).setVisibility(View.VISIBLE);
				} else {
					friendCard.findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
					friendCard.findViewById(R.id.has_added).setVisibility(View.GONE);
				}
				friendCard.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addFriend(items.listFriendsSearchResults.get(0), friendCard);
					}
				});
				TextView name = (TextView) friendCard.findViewById(R.id.name);
				TextView intro = (TextView) friendCard.findViewById(R.id.introduction);
				ImageView avatar = (ImageView) friendCard.findViewById(R.id.avatar);
				TextView acounttext = (TextView) friendCard.findViewById(R.id.account);
				FriendInfo friendInfo = items.listFriendsSearchResults.get(0);
				name.setText(friendInfo.nickName);
				if ("".equals(friendInfo.nickName)) {
					name.setText(friendInfo.userName.split("@")[0]);
				}
				intro.setText(friendInfo.intro);
				acounttext.setText("账号:  " + countersign);
				// Unlike the phone card, the avatar is fetched as a bitmap through setImage.
				url = friendInfo.headImg;
				setImage(url, avatar);
				mAllFinishedFlag[1] = true;
				showAll();
			}
		});
	}

    /**
     * Sets the bitmap only when loading completes; on failure or cancel the avatar keeps its
     * layout image.
     */
    private void setImage(String url, final ImageView avatar) {
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                avatar.setImageBitmap(bitmap);

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * Installs the countersign results and, on first use only, shows the add-friend guide overlay.
     */
    private void initListView(final FriendGroupInfo items1, final int round) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (round != mRound) return;
				code_lv.setVisibility(View.VISIBLE);
				size0.setVisibility(View.GONE);
				codeadapter = new CodeSearchResultAdapter(CodeWordSearchActivity.this, items1.friendInfoList);
				mAllFinishedFlag[0] = true;
				SharedPreferencesHelper page_sph = new SharedPreferencesHelper("pageGuide", CodeWordSearchActivity.this);
				// The preference is cleared at once, so the guide appears only once across
				// launches.
				if (page_sph.getBoolean("add_intro")) {
					page_sph.putBoolean("add_intro", false);
					friend_add.setVisibility(View.VISIBLE);
					friend_add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							friend_add.setVisibility(View.GONE);
						}
					});
				}
				showAll();
			}
		});
	}

    /**
     * Runs on a worker thread; returns null when the request throws IOException.
     */
    private FriendGroupInfo serachingCode(String text) {
        UserManager.getInstance();
        UserInfo user = UserManager.getUserInfo();
        FriendGroupInfo items = null;
        try {
            items = NetManager.countersignSearch(user, text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }

    private void initView() {
        friend_add = (RelativeLayout) findViewById(R.id.add_guide);
        friend_intro = (RelativeLayout) findViewById(R.id.friend_guide);
        back = (ImageView) findViewById(R.id.iv_back);
        search_code_et = (EditText) findViewById(R.id.code_search_et);
        search = (LinearLayout) findViewById(R.id.search_btn);
        code_lv = (ListView) findViewById(R.id.code_lv);
        size0 = (RelativeLayout) findViewById(R.id.size_zero);
        SharedPreferencesHelper page_sph = new SharedPreferencesHelper("pageGuide", CodeWordSearchActivity.this);
        // Shows the friend guide once and clears the preference; a tap on it hides it.
        if (page_sph.getBoolean("friend_intro")) {
            page_sph.putBoolean("friend_intro", false);
            friend_intro.setVisibility(View.VISIBLE);
            friend_intro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					friend_intro.setVisibility(View.GONE);
				}
			});
		}
    }

    /**
     * Does nothing until all three flags are set; all callers reach it from the UI thread.
     */
    private synchronized void showAll() {
		boolean isFinished = true;
		for (int i = 0; i < mAllFinishedFlag.length; i++) {
			if (!mAllFinishedFlag[i]) {
				isFinished = false;
				break;
			}
		}
		if (isFinished) {
			if (codeadapter == null) {
				FriendGroupInfo items1 = new FriendGroupInfo();
				codeadapter = new CodeSearchResultAdapter(CodeWordSearchActivity.this, items1.friendInfoList);
			}
			// The countersign header is added only when countersign matches exist.
			if (codeadapter.getCount() != 0) {
				counterSignHint = View.inflate(CodeWordSearchActivity.this, R.layout.cshint, null);
				TextView tv = (TextView) counterSignHint.findViewById(R.id.code);
				tv.setText("暗号:  " + countersign);

				code_lv.addHeaderView(counterSignHint);
			}
			// The account card is added before the phone card, so it appears above it.
			if (friendCard != null) {
				code_lv.addFooterView(friendCard);
			}
			if (phoneCard != null) {
				code_lv.addFooterView(phoneCard);
			}
			// Set after the header and footers are added, so they appear with the adapter's rows.
			code_lv.setAdapter(codeadapter);
			processbar.dismiss();
			if (codeadapter != null) {
				// The empty-result toast appears only when all three searches gave nothing.
				if (codeadapter.getCount() == 0 && friendCard == null && phoneCard == null) {
					Toast.makeText(CodeWordSearchActivity.this, "搜索结果为空", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * On a worker thread, sends the add request. On success it downloads the avatar synchronously,
     * saves it, records the friend locally, and then swaps the card's button for the "added"
     * marker. On refusal it toasts the user's errorMsg. An IOException is only printed.
     */
    public void addFriend(final FriendInfo friendInfo, final View card) {
        UserManager.getInstance();
        final UserInfo user = UserManager.getUserInfo();
        new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String userName = friendInfo.userName;
					if (NetManager.friendAdd(user, userName)) {
						Bitmap headImgBmp = ImageLoader.getInstance().loadImageSync(friendInfo.headImg);
						UserManager.getInstance();
						UserInfo userInfo = UserManager.getUserInfo();
						FriendManager.saveFriendHeadImg(headImgBmp,userInfo,friendInfo);
						FriendManager.addFriendInfo(friendInfo);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CodeWordSearchActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
								card.findViewById(R.id.btn_add).setVisibility(View.GONE);
								card.findViewById(R.id.has_added).setVisibility(View.VISIBLE);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CodeWordSearchActivity.this, user.errorMsg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
}
