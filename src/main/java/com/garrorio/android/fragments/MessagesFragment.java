/*
 * Shows the signed-in user's message threads in a paged list, fetched ten at a time by POST
 * requests and appended as the user scrolls to the bottom. getAllMessages sends a page request,
 * dataReceived parses it into messagesList and creates or refreshes the adapter, and onScroll
 * advances offset by limit for the next page. A single isLoading flag is shared by the page and
 * delete requests, so only one of them can be queued at a time. A long press asks to delete a
 * thread; on success the list is rebuilt from the first page. Pausing cancels any in-flight
 * request, and resuming reloads if one was cut off.
 */
package com.garrorio.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.MessagesAdapter;
import com.garrorio.android.models.Messages;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessagesFragment extends GarrorioBaseFragment implements
        AbsListView.OnScrollListener {

    private OnFragmentInteractionListener mListener;
    ListView messageListView;
    TextView error;
    private ImageView createNew;
    MessagesAdapter messagesAdapter;
    /**
     * Holds every thread loaded so far across pages; null until the first non-empty page arrives
     * and again after a reset, which makes dataReceived build a fresh list and adapter.
     */
    ArrayList<Messages.Threads> messagesList;
    Boolean isOk;
    /**
     * Row offset sent with the next page request; grows by limit for each page loaded by
     * scrolling.
     */
    int offset = 0;
    int limit = 10;
    boolean isLoading = false;
    /**
     * Set when the last page request failed; while true, onScroll asks for no more pages.
     */
    boolean isError = false;
    /**
     * Cleared when a page comes back empty, so scrolling stops asking the server for more.
     */
    boolean isMoreDataAvailable = true;
    /**
     * Set only in onPause when a request was cancelled mid-flight, and read in onResume.
     */
    private boolean reloadOnResume = false;
    SwipeRefreshLayout mSwipeRefreshLayout;
    AlertDialog pDeleteDialog = null;
    View view = null;

    public static MessagesFragment newInstance() {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            view = inflater.inflate(R.layout.fragment_user_messages, container, false);
            Utils.publishGoogleAnalyticsEvent("section", "open", "Messages");

            messageListView = (ListView) view.findViewById(R.id.chatLv);
            error = (TextView) view.findViewById(R.id.error);
            createNew = (ImageView) view.findViewById(R.id.createNew);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

            error.setVisibility(View.GONE);
            setUpActionBar(view, "Messages");

            createNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.transactFragment(true, R.id.container, MembersFragment.newInstance("member", null,"isMessage"), "MEMBERS");

                }
            });
            messageListView.setOnScrollListener(this);
            messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Position indexes messagesList directly, so it must still match the adapter's
                    // rows; threads whose user id equals the literal "27" get no delete prompt.
                    if (messagesList != null && messagesList.size() > 0) {
                        if (!"27".equals(messagesList.get(position).getT_userid())) {
                            deleteConversation(position);
                        }
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            // The first request of a new view always starts from the top of the thread list.
            offset = 0;
            getAllMessages();
            view.setFocusableInTouchMode(true);
            view.requestFocus();

        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private void getAllMessages() {
        GarrorioStringRequest postRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("messages"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A successful page clears isError only after it is merged, which lets
                        // scrolling page again after an earlier failure.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response);
                            isError = false;
                        } else {
                            isError = true;
                        }
                        isLoading = false;
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isError = true;
                        isLoading = false;
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                        Utils.processRequestError(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("limit", limit + "");
                params.put("offset", offset + "");
                return Utils.checkParams(params);
            }
        };
        // The request object is always built, but it is queued only when no page or delete request
        // is in flight; otherwise this call does nothing. The class-name tag lets onPause cancel
        // it.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(postRequest, MessagesFragment.class.getName());
        }
    }

    private void dataReceived(String response) {
        Gson gson = new Gson();
        final Messages messages;
        mSwipeRefreshLayout.setRefreshing(false);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (!mSwipeRefreshLayout.isRefreshing()) {
            // The refresh listener is set again on every response. A pull clears the list, resets
            // paging to offset 0 and fetches the first page; it is ignored while a request is
            // loading.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!isLoading) {
                        offset = 0;
                        isMoreDataAvailable = true;
                        if (messagesList != null) {
                            messagesList.clear();
                            messagesAdapter.notifyDataSetChanged();
                        }
                        getAllMessages();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
        try {
            messages = gson.fromJson(response, Messages.class);
            ArrayList<Messages.Threads> arrayList = messages.getF_threads();
            if (arrayList != null && arrayList.size() > 0) {
                if (messagesList == null) {
                    messagesList = new ArrayList<>();
                }
                // New rows are appended, so pages must arrive in offset order for the list to stay
                // in server order.
                messagesList.addAll(arrayList);
                // A null adapter means a first load or a reset: a new adapter is bound to the
                // current ListView and the empty-state text is hidden.
                if (messagesAdapter == null) {
                    error.setVisibility(View.GONE);
                    messagesAdapter = new MessagesAdapter(mActivity, messagesList,false);
                    messageListView.setAdapter(messagesAdapter);
                } else {
                    messagesAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty or missing thread array marks the end of the data.
                isMoreDataAvailable = false;
            }

            // The adapter is still null only when no thread has been received since the last
            // reset, so the blank-page message and ad appear.
            if (messagesAdapter == null) {
                AdUtils.getInstance().showAdOnBlankPage(view, "There are currently no message(s).");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        try {
            if (pDeleteDialog != null) {
                if (pDeleteDialog.isShowing()) {
                    pDeleteDialog.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            pDeleteDialog = null;
        }
        // The fragment can outlive its view, so the paging state goes back to its starting values
        // and the next onCreateView binds a new adapter to the new ListView.
        messagesList = null;
        messagesAdapter = null;
        messageListView = null;
        limit = 10;
        offset = 0;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Cancels every request tagged with this class name, both page loads and deletes.
        AppController.getInstance().cancelPendingRequests(MessagesFragment.class.getName());
        // Clearing isLoading keeps a cancelled request from blocking later calls to
        // getAllMessages.
        if (isLoading) {
            isLoading = false;
            reloadOnResume = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A list or delete request cancelled in onPause is followed by a reload from the first
        // page, so no page is skipped or shown twice.
        if (reloadOnResume) {
            reloadOnResume = false;
            resetVariables();
            getAllMessages();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == 0)
            return;
        // True when the last visible row is the last row; for example first 5, visible 6, total 11
        // gives 11 >= 11, and offset moves from 0 to 10.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (loadMore && !isLoading && !isError && isMoreDataAvailable) {
            // Paging waits until at least one page has loaded; an empty first page never triggers
            // a scroll load.
            if (messagesList != null && messagesList.size() > 0) {
                offset = offset + limit;
                getAllMessages();
            }
        }
    }

    // delete conversation
    public void deleteConversation(final int position) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("Delete Conversation");
            builder.setMessage("Do you want to delete this conversation?");
            // The dialog keeps only the position, so the delete request reads the thread at that
            // index when it is sent.
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which)
                {
                    deleteConversationRequest(position);
                    Utils.dismissDialog(dialog);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.dismissDialog(dialog);
                }
            });
            // Kept in a field so onDestroyView can dismiss it if the view goes away while it is
            // showing.
            pDeleteDialog = builder.create();
            pDeleteDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // send the delete request for a conversation
    private void deleteConversationRequest(final int iPosition) {


        // After a reset or a destroyed view there is nothing to delete, so no request is sent.
        if(messagesList == null){
            return;
        }

        GarrorioStringRequest postRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("delete"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        boolean bIsErrorResponse = false;
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            isLoading = false;
                            try {
                                // A flag of 1 is the only answer treated as a successful delete;
                                // any other value, or an exception while handling it, shows the
                                // failure message.
                                if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                                    // The row is removed for immediate feedback, then
                                    // resetVariables and getAllMessages reload from the first
                                    // page. isLoading was cleared above, so that reload is
                                    // actually queued.
                                    messagesList.remove(iPosition);
                                    messagesAdapter.notifyDataSetChanged();
                                    resetVariables();
                                    getAllMessages();
                                } else {
                                    bIsErrorResponse = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                bIsErrorResponse = true;
                            }
                            if (bIsErrorResponse) {
                                AppPopups.getInstance().showMessage(mActivity, "Sorry! Unable to delete this conversation", Toast.LENGTH_LONG);
                            }
                        } else {
                            isLoading = false;
                        }
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                        Utils.processRequestError(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                // to_id is the selected thread's user id, read when the request is sent.
                params.put("to_id", messagesList.get(iPosition).getT_userid() + "");
                params.put("item_type", "conversation");
                return Utils.checkParams(params);
            }
        };
        // Shares the isLoading guard with page loads, so a delete confirmed while a page is
        // loading is dropped.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(postRequest, MessagesFragment.class.getName());
        }
    }

    /**
     * Prepares a reload from the first row: nulling the list and adapter makes dataReceived
     * rebuild both. limit grows to at least the current offset; for example offset 20 and limit 10
     * give limit 20 and offset 0, so the first request asks for 20 rows. The larger limit stays
     * until onDestroyView sets it back to 10.
     */
    private void resetVariables() {
        messagesList = null;
        messagesAdapter = null;
        limit = offset > limit ? offset : limit;
        offset = 0;
        isMoreDataAvailable = true;
    }
}
