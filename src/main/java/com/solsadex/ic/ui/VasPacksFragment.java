/*
 * Lists all value-added packs and the active packs for the number in AppGlobals.mdn, and opens a
 * dialog for managing the active ones. onCreateView binds the views, calls initData, sets the
 * listeners and sends both requests back to back. Their replies reach onResult separately and are
 * told apart by the method string. The all-packs reply fills the drawer list and the total count.
 * The active-packs reply fills the packs field and the active count, and the packs field feeds the
 * manage dialog. Results for removing a pack or starting and stopping one are shown as plain OK
 * dialogs, and any failure collapses the screen to the error panel.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.solsadex.ic.adapter.PackAdapter;
import com.solsadex.ic.model.VasPacks;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.CustomTextView;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VasPacksFragment extends Fragment implements PostRequestTask.ResultCallback {

    private Activity activity;
    ListView packsList;
    Button activateButton;
    /**
     * Reused for the manage dialog and for the message dialogs, so it holds whichever of them was
     * created last.
     */
    public AlertDialog dialog;
    TextView activeCount,totalCount;
    SlidingDrawer drawer;
    ImageView arrow1,arrow2,reloadImage;
    /**
     * Active packs from the last successful active-packs reply. It starts empty in initData and is
     * the list that both the active count and the activate button open.
     */
    ArrayList<VasPacks> packs;
    PostRequestTask requestTask;
    LinearLayout layout1,layout2;
    RelativeLayout errorLayout;
    CustomTextView errorText;

    public VasPacksFragment(){

    }
    /**
     * The listeners read packs and activity only at click time, so they rely on initData, which
     * onCreateView runs first.
     */
    private void setListeners(){

        reloadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reload repeats both requests, and each reply updates its own count
                // independently, in whatever order the replies arrive.
                requestAllPacks(AppGlobals.mdn);
                requestActivePacks(AppGlobals.mdn);
            }
        });

        activeCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing opens when no pack is active. The activate button below has no such
                // check and opens the dialog even for an empty list.
                if(packs.size() > 0)
                    showManagePacksDialog(packs);
            }
        });


        totalCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the total only opens the drawer; the drawer listeners below then turn
                // both arrows.
                drawer.animateOpen();
            }
        });

        activateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showManagePacksDialog(packs);
            }
        });

        drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener(){

            @Override
            public void onDrawerOpened() {
                // Turned 180 degrees while the drawer is open; closing sets them back to 0.
                arrow1.setRotation(180);
                arrow2.setRotation(180);
            }
        });

        drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener(){

            @Override
            public void onDrawerClosed() {
                arrow1.setRotation(0);
                arrow2.setRotation(0);
            }
        });

    }

    private void bindViews(View view){

        packsList = (ListView) view.findViewById(R.id.listViewPacks);
        activateButton = (Button) view.findViewById(R.id.btnActiveService);
        activeCount = (TextView) view.findViewById(R.id.txtActivePacksCount);
        totalCount= (TextView) view.findViewById(R.id.txtTotalPacksCount);
        drawer = (SlidingDrawer)view.findViewById(R.id.slidingDrawerMS);
        arrow1 = (ImageView)view.findViewById(R.id.imgArrow1);
        arrow2 = (ImageView)view.findViewById(R.id.imgArrow2);
        layout1 = (LinearLayout)view.findViewById(R.id.lin1);
        layout2 = (LinearLayout)view.findViewById(R.id.lin2);
        errorLayout = (RelativeLayout)view.findViewById(R.id.errorLayout);
        errorText = (CustomTextView)view.findViewById(R.id.txtError);
        reloadImage = (ImageView)view.findViewById(R.id.imgReload);
    }

    /**
     * The mdn is encrypted as a field and then the whole object is encrypted again. A thrown
     * exception is only logged, so nothing is sent and no reply arrives.
     */
    private void requestAllPacks(String mobileNo){

        try {
            JSONObject obj = new JSONObject();
            obj.put("mdn", CryptoUtil.encrypt(mobileNo));

            // The whole payload is encrypted again on top of its fields
            String base64Request = CryptoUtil.encrypt(obj.toString());

            requestTask = new PostRequestTask(this,activity,"METHOD_ALL_VAS_PACKS", base64Request, "https://careapp.example/care2/service/care/getAllVasPack/android/", false);
            requestTask.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same body as requestAllPacks, sent to a different endpoint. Only the method string routes
     * the reply to the active-packs branch of onResult.
     */
    private void requestActivePacks(String mobileNo){

        try {
            JSONObject obj = new JSONObject();
            obj.put("mdn", CryptoUtil.encrypt(mobileNo));

            String base64Request = CryptoUtil.encrypt(obj.toString());

            requestTask = new PostRequestTask(this,activity,"METHOD_ACTIVE_VAS_PACKS", base64Request, "https://careapp.example/care2/service/care/vasactivatedpackslist/android/", false);
            requestTask.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides both count rows and the drawer. A later "00" reply shows them again in onResult, so
     * the error panel and the content are not shown together.
     */
    private void  showError(String error){

        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        drawer.setVisibility(View.GONE);

        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(error);

    }

    public void initData(){

        // activity is needed before any request, since PostRequestTask and the dialogs take it.
        activity = getActivity();   
        // Non-null from the start, so the active-count click can call size before any reply has
        // arrived.
        packs = new ArrayList<VasPacks>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vas_packs_prepaid, container, false);
        bindViews(view);
        initData();
        setListeners();
        // The two requests go out back to back, and requestTask ends up holding only the second
        // task.
        requestAllPacks(AppGlobals.mdn);
        requestActivePacks(AppGlobals.mdn);

        return view;
    }

    @Override
    public void onResult(int requestCode, String method, String result) {

        if(result != null){

            try {

                JSONObject jsonObject = new JSONObject(result);

                // status_code and response are each decrypted. A missing key throws JSONException,
                // which shows the generic message.
                String statusCode = CryptoUtil.decrypt(jsonObject.getString("status_code"));
                String customMessage = CryptoUtil.decrypt(jsonObject.getString("response"));

                // Only "00" counts as success. Any other code shows the decrypted response as the
                // error text.
                if(statusCode.equalsIgnoreCase("00")){

                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                    drawer.setVisibility(View.VISIBLE);

                    errorLayout.setVisibility(View.GONE);

                    switch (method) {

                        case "METHOD_ALL_VAS_PACKS":

                            // "[]" is matched as text. An empty array therefore skips parsing and
                            // sets the total to 0, leaving any earlier adapter on the list.
                            if(customMessage != null && !customMessage.equalsIgnoreCase("[]")){

                                JSONArray array = new JSONArray(customMessage);

                                // This list is local and goes only to the adapter; this branch
                                // does not touch the packs field.
                                ArrayList<VasPacks> packs = new ArrayList<VasPacks>();

                                for(int i=0; i< array.length(); i++){

                                    // Each array element is reparsed from its string form. A
                                    // missing field throws, and the whole reply then falls to the
                                    // generic error.
                                    JSONObject jsonPack = new JSONObject(array.get(i).toString());
                                    VasPacks pack = new VasPacks();
                                    pack.setPackAmount(jsonPack.getString("pack_amount"));
                                    pack.setPackConsent(jsonPack.getString("pack_consent"));
                                    pack.setPackName(jsonPack.getString("pack_name"));
                                    pack.setPackCode(jsonPack.getString("pack_code"));
                                    pack.setPackSource(jsonPack.getString("pack_source"));
                                    pack.setPackValidity(jsonPack.getString("pack_validity"));
                                    pack.setPackType(jsonPack.getString("pack_type"));

                                    packs.add(pack);

                                }

                                // "ACTIVATE" and the fragment itself are handed to PackAdapter,
                                // which supplies the rows of the drawer list.
                                PackAdapter adapter = new PackAdapter(this, getActivity(), 0, packs, "ACTIVATE");
                                packsList.setAdapter(adapter);

                                int cnt = packs.size();
                                // For example, an array of three elements shows "3".
                                totalCount.setText(""+cnt);

                            }else{
                                totalCount.setText("0");
                            }
                            break;

                        case "METHOD_ACTIVE_VAS_PACKS":

                            if(customMessage != null && !customMessage.equalsIgnoreCase("[]")){

                                JSONArray array = new JSONArray(customMessage);

                                // Replaces the field, so a manage dialog opened afterwards shows
                                // exactly the packs from this reply.
                                packs = new ArrayList<VasPacks>();

                                for(int i=0; i< array.length(); i++){

                                    JSONObject jsonPack = new JSONObject(array.get(i).toString());

                                    VasPacks pack = new VasPacks();
                                    pack.setPackAmount(jsonPack.getString("pack_amount"));
                                    pack.setPackConsent(jsonPack.getString("pack_consent"));
                                    pack.setPackName(jsonPack.getString("pack_name"));
                                    pack.setPackCode(jsonPack.getString("pack_code"));
                                    pack.setPackSource(jsonPack.getString("pack_source"));
                                    pack.setPackValidity(jsonPack.getString("pack_validity"));
                                    pack.setPackType(jsonPack.getString("pack_type"));

                                    packs.add(pack);
                                }

                                activeCount.setText(""+packs.size());

                            }else{
                                activeCount.setText("0");
                                // Clears the field, so the active-count click then opens nothing
                                // and the activate button opens an empty list.
                                if(packs != null){
                                    packs.clear();
                                }
                            }

                            break;

                        // This class never sends this method name or the next one. For both, the
                        // decrypted response is shown in a dialog whose single OK button only
                        // closes it.
                        case "METHOD_REMOVE_PACK":
                            dialog = new AlertDialog.Builder(activity)     
                                    .setMessage(customMessage)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create();
                            dialog.show();

                            break;

                        case "METHOD_START_STOP_VAS_PACKS":
                            dialog = new AlertDialog.Builder(activity)     
                                    .setMessage(customMessage)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create();
                            dialog.show();

                            break;

                        default:
                            break;
                    }

                }else{                             
                    showError(customMessage);
                }
            } catch (JSONException e) {    
                e.printStackTrace();
                showError("Unable to process your request. Please try after sometime.");
            }                                              

        }else{
            showError("Error connecting. Please try after sometime.");
        }
    }


    /**
     * Builds the manage dialog from a custom layout and gives the list to a PackAdapter in
     * "DEACTIVATE" mode, together with this fragment. The Back listener is set before the dialog
     * field is assigned below; this works because the listener reads the field only when clicked.
     */
    public void showManagePacksDialog(ArrayList<VasPacks> list){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.alert_dialog_manageservices_list, null);
        dialogBuilder.setView(v);

        Button btnBack = (Button)v.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        ListView listManagePacks = (ListView)v.findViewById(R.id.listManageServices);
        PackAdapter adapter = new PackAdapter(this, getActivity(), 0, list, "DEACTIVATE");
        listManagePacks.setAdapter(adapter);
        dialog = dialogBuilder.create();
        // A transparent window background lets the custom layout replace the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


}
