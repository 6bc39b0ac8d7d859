/*
 * Builds a two-section About list for a RecyclerView and binds each row to its label and tap
 * action. The constructor fills a fresh SectionList through findOrCreateSection, which reuses a
 * section by title or appends a new one, and then passes the list to reloadSections. Each
 * AboutSection maps an AboutItem's ordinal both to a cell layout and to the row's text and click
 * listener. The rate row reaches the store through the static rateApp, which calls
 * openStoreListing on the adapter taken from the section's weak reference.
 */
package app.about.screen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.paging.PageSection;
import app.camera.paging.SectionList;
import app.camera.paging.SectionedAdapter;
import app.camera.session.SessionManager;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ref.AppUtils;
import app.cells.WirelessSettingsCellType;

import com.fenvotor.android.obfuscation.viewholders.ViewHolder_AboutScreen;

import java.util.Iterator;

public class AboutAdapter extends SectionedAdapter
{
    /**
     * Both cell types use the same view holder class and differ only in layout; both are handed to
     * the superclass constructor.
     */
    public static WirelessSettingsCellType linkCellType = new WirelessSettingsCellType(ViewHolder_AboutScreen.ViewHolder_AboutScreenCell.class, LayoutIds.about_screen_link_cell);
    public static WirelessSettingsCellType regularCellType = new WirelessSettingsCellType(ViewHolder_AboutScreen.ViewHolder_AboutScreenCell.class, LayoutIds.about_screen_regular_cell);

    public AboutAdapter(RecyclerView recyclerView) {
        super(recyclerView, linkCellType, regularCellType);
        SectionList sectionList = new SectionList();
        // Sections are appended in call order, so Links comes before Version.
        AboutSection aboutSection = findOrCreateSection("About.Section.Links", sectionList, this);
        aboutSection.addEntry(AboutItem.TERMS);
        aboutSection.addEntry(AboutItem.CONTACT);
        // The user status is read once, at construction, so a free user gets two link rows instead
        // of three until the adapter is rebuilt.
        if (!SessionManager.instance.user.getUser().isFreeUser()) {
            aboutSection.addEntry(AboutItem.RATE);
        }
        findOrCreateSection("About.Section.Version", sectionList, this).addEntry(AboutItem.VERSION);
        reloadSections(sectionList);
    }

    /**
     * Scans the list in order for a wrapped AboutSection whose title equals the argument and skips
     * entries of any other kind. With no match, a new section bound to the given adapter is
     * appended at the end. Calling it twice with the same title therefore yields one section
     * holding both sets of entries.
     */
    public final AboutSection findOrCreateSection(String title, SectionList sectionList, AboutAdapter aboutAdapter) {
        AboutSection aboutSection = null;
        Iterator it = sectionList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            PageSection pageSection = (PageSection) it.next();
            if (pageSection instanceof SectionedAdapter.SectionWrapper) {
                Section section = ((SectionedAdapter.SectionWrapper) pageSection).section;
                if (section instanceof AboutSection) {
                    AboutSection candidate = (AboutSection) section;
                    if (candidate.title.equals(title)) {
                        aboutSection = candidate;
                        break;
                    }
                }
            }
        }
        if (aboutSection != null) {
            return aboutSection;
        }
        AboutSection created = new AboutSection(aboutAdapter, title);
        sectionList.add(new SectionedAdapter.SectionWrapper(created));
        return created;
    }

    public static class AboutSection extends SectionedAdapter.TitledSection
    {
        public AboutSection(SectionedAdapter sectionedAdapter, String title) {
            super(sectionedAdapter, title);
        }

        @Override
        public SectionedAdapter.Section makeCopy() {
            // The copy carries only the adapter and title, not the entries added through addEntry.
            return new AboutSection(this.weakReferenceAdapter.get(), this.title);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
            super.onBindItemViewHolder(holder, i);
            // Position i indexes this section's own entries, which are AboutItem values.
            final AboutItem aboutItem = (AboutItem) this.entries.get(i);
            // The adapter is read from the weak reference at bind time and captured for the rate
            // listener.
            final AboutAdapter aboutAdapter = (AboutAdapter) this.weakReferenceAdapter.get();
            ViewHolder_AboutScreen.ViewHolder_AboutScreenCell viewHolder_AboutScreenCell = (ViewHolder_AboutScreen.ViewHolder_AboutScreenCell) holder;
            // Ordinals follow the enum order: 0 TERMS, 1 CONTACT, 2 RATE, 3 VERSION. For example,
            // a RATE row has ordinal 2, passes the first two tests and gets the rate label and the
            // store listener.
            int ordinal = aboutItem.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal == 3) {
                            // The version row sets a fixed literal title and no click listener.
                            viewHolder_AboutScreenCell.title.setText("3.5.5.3");
                            return;
                        }
                        return;
                    }
                    viewHolder_AboutScreenCell.title.setText(getContext().getResources().getString(StringResources.label_rate_us));
                    viewHolder_AboutScreenCell.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AboutAdapter.rateApp(aboutAdapter, AboutSection.this.getContext());
                        }
                    });
                    return;
                }
                viewHolder_AboutScreenCell.title.setText(getContext().getResources().getString(StringResources.label_support_email));
                viewHolder_AboutScreenCell.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The support address is fetched on each tap, not at bind time, so it
                        // reflects the current user. A null address shows a long toast instead of
                        // starting an activity.
                        String supportEmail = SessionManager.instance.user.getUser().getSupportEmail();
                        if (supportEmail != null) {
                            // A mailto URI with ACTION_VIEW lets the system choose the mail
                            // handler.
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse("mailto:" + supportEmail));
                            AboutSection.this.getContext().startActivity(intent);
                            return;
                        }
                        Toast.makeText(AboutSection.this.getContext(), "No support email provided", 1).show();
                    }
                });
                return;
            }
            viewHolder_AboutScreenCell.title.setText(getContext().getResources().getString(StringResources.label_terms_of_use));
            viewHolder_AboutScreenCell.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The terms address comes from a string resource and is resolved on each tap.
                    AboutSection.this.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AboutSection.this.getContext().getResources().getString(StringResources.user_registration_terms_of_use))));
                }
            });
        }

        // Terms, contact and rate are shown as link cells; the version uses the regular cell.
        @Override
        public WirelessSettingsCellType getCustomViewTypeAtPosition(int i) {
            WirelessSettingsCellType wirelessSettingsCellType = AboutAdapter.regularCellType;
            int ordinal = ((AboutItem) this.entries.get(i)).ordinal();
            // Any ordinal above 2, which is only VERSION, falls back to the regular cell.
            return ordinal == 0 || ordinal == 1 || ordinal == 2 ? AboutAdapter.linkCellType : wirelessSettingsCellType;
        }
    }

    // Opens the store app, falling back to the web listing when no store app handles the intent.
    public final void openStoreListing(Context context) {
        // The market scheme targets the listing for this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = AppUtils.INSTANCE.createViewIntent(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * The rate row's click listener calls this static entry point, which delegates to the instance
     * method.
     */
    public static void rateApp(AboutAdapter aboutAdapter, Context context) {
        aboutAdapter.openStoreListing(context);
    }

    /**
     * Declaration order matters, because binding and cell-type selection compare ordinals rather
     * than constants.
     */
    public enum AboutItem {
        TERMS,
        CONTACT,
        RATE,
        VERSION
    }
}
