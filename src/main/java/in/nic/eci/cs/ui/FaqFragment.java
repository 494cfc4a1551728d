/*
 * Fragment that shows a fixed list of 24 question-and-answer entries in a RecyclerView. The list
 * object is handed to ListMainAdapter when the view is created and then refilled in place by
 * prepareData. The adapter sees the new entries through that shared reference once
 * notifyDataSetChanged is called.
 */
package in.nic.eci.cs.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import in.nic.eci.cs.R;
import in.nic.eci.cs.customui.ListMainAdapter;
import in.nic.eci.cs.models.ListModel;

import java.util.ArrayList;
import java.util.List;

public class FaqFragment extends Fragment {


    /**
     * Shared with the adapter by reference; replacing this list object instead of changing it
     * would leave the adapter reading the old one.
     */
    public List<ListModel> faqList = new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;
    private ListMainAdapter madapter;
    private Menu menu;
    RecyclerView faqRecyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain a RecyclerView with the id list, which onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_faq, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        faqRecyclerView = view.findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(getContext());
        faqRecyclerView.setLayoutManager(mLayoutManager);
        faqRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is built before the data exists, holding the list while it is still empty or
        // has entries from an earlier view.
        madapter = new ListMainAdapter(faqList, getContext());
        faqRecyclerView.setAdapter(madapter);
        // Filling runs after setAdapter, so the final notifyDataSetChanged reaches an attached
        // adapter.
        prepareData();
    }

    private void prepareData() {
        // Clearing first keeps the count at 24 when the view is created again for the same
        // fragment, since this field outlives the view.
        faqList.clear();

        // Each ListModel takes the question first and the answer second; the number is part of the
        // question text, so inserting or reordering entries means renumbering the strings by hand.
        faqList.add(new ListModel("1. Which Android OS version is compatible with cVigil Investigator App?", "4.1.X or Jelly Bean and above."));

        faqList.add(new ListModel("2. Can I use this application in a feature phone?", "No"));

        faqList.add(new ListModel("3. Is data connection mandatory?", "Yes."));

        faqList.add(new ListModel("4. Is GPS (Global Positioning System) mandatory?", "Yes."));

        faqList.add(new ListModel("5. What are the basic requirement for using cVIGIL Investigator app?", "The mobile device should have Android Operating System, data connection and a GPS enabled for location tracking."));

        faqList.add(new ListModel("6. Who is authorised to use the app?", "Only Field Unit Staff authorised by District Collector /Returning Officer can use the app. Field Unit Staff consists of Flying Squad Unit (FST), Video Surveillance Team (VST), MCC Enforcement Squad (MES) & Reserve."));

        faqList.add(new ListModel("7. Is cVIGIL Investigator app available on play store?", "No. This is strictly ECI specific app. Unauthorised access to this app is strictly prohibited."));

        faqList.add(new ListModel("8. Can I change the mobile number?", "The mobile number can only be changed by District Collector/ Returning Officer. Kindly contact your concerned DC/RO for the same."));

        // Multi-step answers keep every step in one string, with a newline after each, rather than
        // using separate entries.
        faqList.add(new ListModel("9. What are the prerequisites before assignment of any task?", "Following are the prerequisites:\nYou must download cVIGIL Investigator app on your phone.\nYou must have Android 4.1.X or Jellybean version and above.\nYou must have a proper camera & data connection on phone.\nYou must enable GPS of your device.\nYou must check your phone battery and also have external power back up.\nYour phone should not be on silent mode. It beeps when you receive a new incident.\nYou must update your contact details.\n"));

        faqList.add(new ListModel("10. Can I view assignments of other Field Units?", "No."));

        faqList.add(new ListModel("11. Can I view assignments when I am not connected to the internet?", "No."));

        faqList.add(new ListModel("12.What does the“Car” icon mean in app?", "The “Car” icon represents your location i.e, position of Field Unit."));

        faqList.add(new ListModel("13. How do I get notified of new assignment?", "You will receive SMS with cVIGIL Id for any incoming assignments. Also when you open your app, you can view new assignments highlighted with blue markers."));

        // Long answers are kept as a single string, however many sentences they hold.
        faqList.add(new ListModel("14. What is the difference between New, Accepted and Overdue cases?", "The New, Accepted and Overdue cases has to do with the incidents i.e, when citizen submits their MCC Violation complaints, it gets visible in cVIGIL Investigator app to the concerned Field Unit as “New” case with a blue marker. When Field Unit accepts the case, it gets converted to “Accepted” having purple marker. And red markers represent “Overdue” cases which means its pending to get resolved."));

        faqList.add(new ListModel("15. What are the details you can view after accepting incidents?", "You can view date and time of receiving the incident, location & type of incident and a small description with picture/video of incident sent by complainant."));

        faqList.add(new ListModel("16. Do I need to reach the incident spot?", "Yes. It is mandatory to visit incident site. The app will capture your GIS location to validate the same."));

        faqList.add(new ListModel("17. How to get started after I accept the incident?", "After accepting any incident, you need to follow below mentioned steps:\nTap on location marker to reach the incident location.\nExtract picture or run video of incident shared by complainant.\nInvestigate the incident.\nCapture incident picture for evidence.\nWrite description of your investigation & submit.\n"));

        faqList.add(new ListModel("18. Do I need to upload evidence while submitting investigation report?\n", " Yes. You need to capture incident picture as a proof of evidence while submitting report to Returning Officer."));

        faqList.add(new ListModel("19. How many picture of evidence can be uploaded?", "You can upload upto 10 pictures.\n"));

        faqList.add(new ListModel("20. Can I upload a document?", "Yes"));

        faqList.add(new ListModel("21. Which type of document can I upload?", "Only PDF, JPEG & PNG can be uploaded."));

        faqList.add(new ListModel("22. Does the evidence picture get saved in the phone gallery?", "No"));

        faqList.add(new ListModel("23. Can I upload picture from phone gallery?", "No"));

        faqList.add(new ListModel("24. What should I do if case assigned is not within my location range?", "In this scenario, simply reject the case with reason."));

        // One full refresh after all 24 adds; since the list was cleared and rebuilt, no finer
        // change events would describe it.
        madapter.notifyDataSetChanged();


    }

}
