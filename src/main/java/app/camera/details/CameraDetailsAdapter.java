/*
 * Turns a flat list of EntryData rows into sections of typed entries for a camera details screen,
 * then binds each entry to a matching cell in a RecyclerView. buildEntries picks an entry class
 * for each row, asks that entry for its section name, and files it through findOrCreateSection. In
 * grouped mode it then reorders the sections against a fixed list of localized titles. When rows
 * are displayed, CameraDetailsSection maps each entry to one of the static cell types and binds
 * it, sending clicks and control binding back to the presenter through its weak reference to the
 * adapter.
 */
package app.camera.details;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.StringResources;
import app.camera.field.CameraFieldState;
import app.camera.paging.PageSection;
import app.camera.paging.SectionList;
import app.camera.paging.SectionedAdapter;
import app.camera.session.SessionManager;
import app.camera.add.CameraController;
import app.cells.WirelessSettingsCellType;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_CameraDetails;
import com.fenvotor.android.view.CCView;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class CameraDetailsAdapter extends SectionedAdapter {
    /**
     * Receives every click and binding callback from the cells. Sections reach it by casting the
     * adapter held in their weak reference, so it is public and read directly by
     * CameraDetailsSection.
     */
    public CameraController presenter;
	
    // CELLS
    public static WirelessSettingsCellType sectionCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraSectionCell.class, LayoutIds.camera_details_section_cell);
    /**
     * Each cell type pairs a view holder class with a layout. getCustomViewTypeAtPosition returns
     * one of them and onBindItemViewHolder tests them with matches, so a new cell type has to be
     * added to the constructor call, the type mapping and the bind chain. Text and immutable text
     * cells share one layout but have different holder classes.
     */
    public static WirelessSettingsCellType actionCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraActionCell.class, LayoutIds.camera_details_action_cell);
    public static WirelessSettingsCellType selectorCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsSelectorCell.class, LayoutIds.camera_details_selector_cell);
    public static WirelessSettingsCellType switchCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsSwitchCell.class, LayoutIds.camera_details_switch_cell);
    public static WirelessSettingsCellType sliderCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsSliderCell.class, LayoutIds.camera_details_slider_cell);
    public static WirelessSettingsCellType textFieldCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsTextFieldCell.class, LayoutIds.camera_details_text_field_cell);
    public static WirelessSettingsCellType immutableTextFieldCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsImmutableTextFieldCell.class, LayoutIds.camera_details_text_field_cell);
    public static WirelessSettingsCellType passwordFieldCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsPasswordFieldCell.class, LayoutIds.camera_details_password_field_cell);
    public static WirelessSettingsCellType wirelessSettingsCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraWirelessSettingsCell.class, LayoutIds.camera_details_wireless_settings_cell);
    public static WirelessSettingsCellType networkSettingsCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraNetworkSettingsCell.class, LayoutIds.camera_details_network_settings_cell);
    public static WirelessSettingsCellType deleteAllCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraDeleteAllCell.class, LayoutIds.camera_details_delete_all_cell);
    public static WirelessSettingsCellType testConnectionCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraTestConnectionCell.class, LayoutIds.camera_details_test_connection_cell);
    public static WirelessSettingsCellType reconfigureCameraCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraReconfigureCameraCell.class, LayoutIds.camera_details_reconfigure_camera_cell);
    public static WirelessSettingsCellType deleteCameraCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraDeleteCameraCell.class, LayoutIds.camera_details_delete_camera_cell);
    public static WirelessSettingsCellType textCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraTextCell.class, LayoutIds.camera_details_text_cell);
    public static WirelessSettingsCellType buttonCellType = new WirelessSettingsCellType(ViewHolder_CameraDetails.ViewHolder_CameraButtonCell.class, LayoutIds.camera_details_button_cell);

	public CameraDetailsAdapter(RecyclerView recyclerView, CameraController presenter) {
		// All sixteen cell types declared above are passed here, including every type the section
		// can return from getCustomViewTypeAtPosition.
		super(recyclerView, sectionCellType, actionCellType, selectorCellType, switchCellType, sliderCellType, textFieldCellType, passwordFieldCellType, wirelessSettingsCellType, networkSettingsCellType, deleteAllCellType, testConnectionCellType, reconfigureCameraCellType, deleteCameraCellType, textCellType, buttonCellType, immutableTextFieldCellType);

        this.presenter = presenter;
	}
	
    /**
     * Builds sections in input order, turning each row into one entry and appending it to the
     * section its name resolves to. With grouped false, findOrCreateSection keeps returning the
     * single untitled section, so every row lands there in input order and the list comes back
     * unsorted. With grouped true, one section is created per distinct name and the sections are
     * then reordered.
     */
    public SectionList buildEntries(List<EntryData> entryData, boolean grouped) {
        SectionList result = new SectionList();
        
        for (EntryData data : entryData) {
            BaseEntry entry = null;
            
            // Determine which entry type
            if (data.section != null) {
                // Precedence follows this else-if chain: a header section wins over an operation
                // label, which wins over a type label, then a checked field, then an option field.
                // A row with several of these set uses only the first one.
                entry = new SectionHeaderEntry(data.section);
            }
            else if (data.operationLabel != null) {
                // buttonsOnly selects the subclass whose resolveSectionName always yields the
                // buttons section, and it is later drawn with buttonCellType instead of the action
                // cell.
                if (data.buttonsOnly) {
                    entry = new SectionButtonsEntry(data.operationLabel, data.args);
                }
                else {
                	entry = new OperationsEntry(data.operationLabel, data.args);
                }
            }
            else if (data.typeLabel != null) {
                // Arguments are shifted into FieldEntry's (viewType, choicesKey, placeholder,
                // title) order: typeLabel becomes viewType, hintKey becomes the section key,
                // labelText becomes the placeholder and fieldType becomes the title.
                entry = new FieldEntry(data.typeLabel, data.hintKey, data.labelText, data.fieldType);
            }
            else if (data.checked) { 
            	// Reached only when checked is true. The checked flag later makes a selector click
            	// hand the field to the UI listeners instead of selecting an option. fieldType is
            	// stored as the entry's title.
            	entry = new FieldEntry(data.field, data.fieldType, data.checked);
            }
            else {
                // Covers option rows and also checked-false rows. option may be null here, and
                // then a selector click does nothing.
                entry = new FieldEntry(data.field, data.fieldType, data.option);
            }

            
            // Determine section
            String sectionName = entry.resolveSectionName(getContext());
            
            // A null section name comes from a FieldEntry with no field, or from a label row with
            // no hintKey. This fallback is the settings section's key (SECTION_SETTINGS), so in
            // grouped mode such rows join the settings section.
            if (sectionName == null) {
                sectionName = "section_settings";
            }
            
            // Entries are appended in input order, so rows inside a section keep the order they
            // had in entryData.
            CameraDetailsSection section = findOrCreateSection(sectionName, result, grouped);
            
            section.addEntry(entry);

        }
        
        // Sort Sections in correct order
        SectionList finalResult = result;
        
        // Worked example: if rows resolve to the network title first and the information title
        // second, result holds [network, information], and walking the ten titles in order emits
        // [information, network]. Each title takes only the first section whose title equals it.
        // Sections whose title is none of the ten are not copied into finalResult.
        if (grouped) {
    		finalResult = new SectionList();
    		List<String> titles = new ArrayList<String>();
    		// These titles come from SessionManager's context, while the section names above come
    		// from getContext(). The sort finds a section only when its name equals one of these
    		// strings exactly.
    		titles.add(SessionManager.instance.context.getResources().getString(StringResources.SECTION_INFORMATION));
    		titles.add(SessionManager.instance.context.getResources().getString(StringResources.SECTION_DETAILS));
    		titles.add(SessionManager.instance.context.getResources().getString(StringResources.SECTION_SETTINGS));
    		titles.add(SessionManager.instance.context.getResources().getString(StringResources.SECTION_EVENT_TRIGGERS));
    		titles.add(SessionManager.instance.context.getResources().getString(StringResources.SECTION_EDGE_STORAGE));
    		titles.add(SessionManager.instance.context.getResources().getString(StringResources.SECTION_NOTIFICATIONS));
    		titles.add(SessionManager.instance.context.getResources().getString(StringResources.SECTION_NETWORK));
    		titles.add(SessionManager.instance.context.getResources().getString(StringResources.SECTION_WIRELESS));
    		titles.add(SessionManager.instance.context.getResources().getString(StringResources.SECTION_OPERATIONS));
    		titles.add(SessionManager.instance.context.getResources().getString(StringResources.SECTION_BUTTONS));
    
    		for (String title : titles) {
	            for (PageSection section : result) {
	        		if (section instanceof SectionWrapper) {
	        			Section adapterSection = ((SectionWrapper)section).section;
	        			
	        			// The cast expects every wrapped section in result to be a
	        			// CameraDetailsSection. Within this method that holds, because
	        			// findOrCreateSection is the only code that adds to result.
	        			if (((CameraDetailsSection)adapterSection).title.equals(title)) {
	            			finalResult.add(section);
	            			break;
	        			}
	        		}
	            }
    		}
    	}

        return finalResult;
    }

    /**
     * Returns an existing section, or appends a new wrapped one to sectionList, so a call can
     * change the list passed in. Elements that are not wrappers, and wrappers around other Section
     * types, are skipped.
     */
    public final CameraDetailsSection findOrCreateSection(String sectionName, SectionList sectionList, boolean grouped) {
        CameraDetailsSection section = null;

        for (PageSection section2 : sectionList) {
        	if (!(section2 instanceof SectionedAdapter.SectionWrapper)) continue;
        	
        	Section section3 = ((SectionedAdapter.SectionWrapper)section2).section;
        	
        	if (!(section3 instanceof CameraDetailsSection)) continue;
        	
            // Ungrouped lists use the first section; grouped lists need a matching title
            if (!grouped || ((CameraDetailsSection) section3).title.equals(sectionName)) {
            	// In ungrouped mode the first CameraDetailsSection is returned whatever its title,
            	// so this method never creates a second section in that list.
            	section = (CameraDetailsSection) section3;
            	break;
            }
        }

        if (section == null) {
	        // A new section takes sectionName as its title only when grouped. Ungrouped sections
	        // get a null title.
	        section = new CameraDetailsSection(this, grouped ? sectionName : null);
	        sectionList.add(new SectionWrapper(section));
        }

        return section;
    }

    /**
     * Scans the sections the adapter currently holds, not a SectionList from buildEntries, so it
     * sees only options of entries already installed. It first collects options without duplicates
     * (by equals), then returns the first one whose name equals identifier. It returns null when
     * no option matches.
     */
    public CameraFieldState findOptionByIdentifier(String identifier) {
        CameraFieldState option = null;
        
    	List<CameraFieldState> options = new ArrayList<CameraFieldState>();
        
        for (int x = 0; x < getSectionCount(); x++) {
        	// The cast expects every section at an index to be a SectionWrapper. A null slot is
        	// skipped.
        	SectionWrapper section = (SectionWrapper) sectionAtIndex(x);
        	
        	if (section == null) continue;
        	
        	for (int y = 0; y < section.getEntryCount(); y ++) {
        		Object o = section.section.entries.get(y);
        		
        		if (o instanceof FieldEntry) {
        			FieldEntry f = (FieldEntry) o;
        			
        			// Entries without an option, such as checked rows or label rows, add nothing.
        			if (f.option != null && !options.contains(f.option)) {
        				options.add(f.option);
        			}
        		}
        	}
        }
        
        for (CameraFieldState o : options) {
        	if (o.name.equals(identifier)) {
        		option = o;
        		break;
        	}
        }
        
        return option;
    }

    /**
     * Defines a section of the table. Each section may contain a title and entries.
     */
    public static class CameraDetailsSection extends TitledSection
    {
        /**
         * Section that chooses a cell type for each entry and binds it. It reaches the owning
         * adapter only through the inherited weakReferenceAdapter.
         */
        public CameraDetailsSection(SectionedAdapter adapter, String title)
        {
            super(adapter, title);
        }

        /**
         * Every section reports a footer, whether the list is grouped or not.
         */
        @Override
        public boolean shouldShowFooter()
        {
            return true;
        }
        
        /**
         * The copy keeps the same adapter and title but is built without passing any entries.
         */
        @Override
        public Section makeCopy() {
            CameraDetailsSection entry = new CameraDetailsSection(weakReferenceAdapter.get(), title);
            return entry;
        }
        
        /**
         * Maps an entry to its cell type by entry class and, for fields, by viewType or field
         * type. A null entry or an unmatched value returns null, for example a FieldEntry whose
         * viewType is "text".
         */
        @Override
        public WirelessSettingsCellType getCustomViewTypeAtPosition(int position) {
            BaseEntry object = (BaseEntry) entries.get(position);
            
            if (object != null) {
                if (object instanceof SectionHeaderEntry) {
                    return sectionCellType;
                }
                else if (object instanceof SectionButtonsEntry) {
                    // SectionButtonsEntry is tested before OperationsEntry because it is a
                    // subclass of it. Swapping the branches would send button rows to the action
                    // cell.
                    return buttonCellType;
                }
                else if (object instanceof OperationsEntry) {
                	OperationsEntry entry = (OperationsEntry) object;

                	// An operation whose label equals the localized delete-camera string gets the
                	// dedicated delete cell instead of a plain action row.
                	if (entry.label.equals(SessionManager.instance.context.getResources().getString(StringResources.label_camera_delete_camera))) {
                		return deleteCameraCellType;
                	}
                	
                    return actionCellType;
                }
                else if (object instanceof FieldEntry) {
                    FieldEntry entry = (FieldEntry) object;
                    
                    // Rows with viewType set never consult field, which is null for them. Only
                    // "label" and "immutable_text" are recognised.
                    if (entry.viewType != null) {
                    	if (entry.viewType.equals("label")) {
                    		return textCellType;
                    	}
                    	else if (entry.viewType.equals("immutable_text")) {
                    		return immutableTextFieldCellType;
                    	}
                    }
                    else {
	                    // The literals are on the left, so a null field type falls through to null
	                    // instead of throwing. "list", "md_schedules" and "multilist" all share
	                    // the selector cell.
	                    if ("text".equals(entry.field.getType())) {
	                        return textFieldCellType;
	                    }
	                    else if ("password".equals(entry.field.getType())) {
	                        return passwordFieldCellType;
	                    }
	                    else if ("list".equals(entry.field.getType()) ||
	                    		 "md_schedules".equals(entry.field.getType()) ||
	                    		 "multilist".equals(entry.field.getType())) {
	                        return selectorCellType;
	                    }
	                    else if ("switch".equals(entry.field.getType())) {
	                        return switchCellType;
	                    }
	                    else if ("slider".equals(entry.field.getType())) {
	                        return sliderCellType;
	                    }
                    }
                }
            }
            
            return null;
        }
        
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The base bind runs first. The chain below then takes the first branch whose cell
            // type matches the holder.
            super.onBindItemViewHolder(holder, position);

            final Object entry = entries.get(position);
            
            // The adapter is read once here and captured by the click listeners, which call its
            // presenter when a click happens.
            final CameraDetailsAdapter adapter = (CameraDetailsAdapter) weakReferenceAdapter.get();
            
            // Any exception during binding, such as a non-numeric text size, is logged, and the
            // rest of this row's binding is skipped so the exception does not leave this method.
            try {
	            if (actionCellType.matches(holder)) {
	                ViewHolder_CameraDetails.ViewHolder_CameraActionCell viewHolder = ((ViewHolder_CameraDetails.ViewHolder_CameraActionCell) holder);
	                
	                final OperationsEntry operations = (OperationsEntry) entry;
	                
	                viewHolder.title.setText(operations.label);
	                
	                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	// The delete-all-media label is special-cased to send a message
	                    	// instead of running the entry's args. Every other operation passes
	                    	// its args to executeAction with a null second argument.
	                    	if (operations.label.equals(SessionManager.instance.context.getResources().getString(StringResources.label_camera_delete_all_media))) {
	                    		adapter.presenter.notifyMessage("delete_all_media");
	                    	}
	                    	else {
	                    		adapter.presenter.executeAction(operations.args, null);
	                    	}
	                    }
	                });
	            }
	            else if(sectionCellType.matches(holder)) {
	                ViewHolder_CameraDetails.ViewHolder_CameraSectionCell viewHolder = ((ViewHolder_CameraDetails.ViewHolder_CameraSectionCell) holder);
	                
	                final SectionHeaderEntry header = (SectionHeaderEntry) entry;
	                
	                viewHolder.title.setSection(header.section);
	                
	                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	// Clicking a header reports the header section's type and identifier
	                    	// to the presenter.
	                    	adapter.presenter.notifyFieldValue(header.section.getType(), header.section.getIdentifier());
	                    }
	                });
	            }
	            else if(deleteCameraCellType.matches(holder)) {
		            final ViewHolder_CameraDetails.ViewHolder_CameraDeleteCameraCell viewHolder = (ViewHolder_CameraDetails.ViewHolder_CameraDeleteCameraCell) holder;
		            // Only the delete button inside the cell is wired, not the whole row. It calls
		            // onReset on each registered UI listener.
		            viewHolder.action_delete_camera.setOnClickListener(new View.OnClickListener() {

			            @Override
			            public void onClick(View v) {
				            for (CameraController.CameraControlViewListener listener : adapter.presenter.uiListeners) {
					            listener.onReset();
				            }
			            }
		            });
	            }
                else if(buttonCellType.matches(holder)) {
	                final OperationsEntry operations = (OperationsEntry) entry;
	                
	                ViewHolder_CameraDetails.ViewHolder_CameraButtonCell viewHolder = (ViewHolder_CameraDetails.ViewHolder_CameraButtonCell) holder;
	                viewHolder.button.setText(operations.label);
                    // Button rows run their args directly, and unlike action rows they have no
                    // delete-all-media special case.
                    viewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adapter.presenter.executeAction(operations.args, null);
                        }
                    });
                    CCView.skin(viewHolder.button, CCView.BorderColor(), CCView.CornerRadius(), 0, 0);
                }
                else if(textCellType.matches(holder)) {
                    FieldEntry textEntry = (FieldEntry) this.entries.get(position);

                    // Repeats the "label" check that getCustomViewTypeAtPosition used to choose
                    // textCellType.
                    if (textEntry.viewType.equals("label")) {
	                    ViewHolder_CameraDetails.ViewHolder_CameraTextCell viewHolder = (ViewHolder_CameraDetails.ViewHolder_CameraTextCell) holder;
	                    viewHolder.title.setText(textEntry.title);
	                    CCView.skin(viewHolder.title);
                    }
                }
	            else if(selectorCellType.matches(holder)) {
                    final FieldEntry fieldEntry = (FieldEntry) this.entries.get(position);

                    final ViewHolder_CameraDetails.ViewHolder_CameraDetailsSelectorCell viewHolder = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsSelectorCell) holder;
                    // Click handling depends on which FieldEntry constructor was used. An option
                    // entry selects that option, a checked entry hands the field to each UI
                    // listener, and an unchecked entry without an option does nothing.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	if (fieldEntry.option != null) {
                                adapter.presenter.notifyFieldSelected(fieldEntry.option);
                        	}
                            else if (fieldEntry.checked) {
                                for (CameraController.CameraControlViewListener listener : adapter.presenter.uiListeners) {
                                    listener.onFieldBound(fieldEntry.field);
                                }
                            }
                        }
                    });
	                viewHolder.title.setLabel(fieldEntry.field.getName(), fieldEntry.field.getIdentifier(), true);
	                viewHolder.title.setField(fieldEntry.field);
	            }
	            else if(switchCellType.matches(holder)) {
                    final FieldEntry fieldEntry = (FieldEntry) this.entries.get(position);

                    final ViewHolder_CameraDetails.ViewHolder_CameraDetailsSwitchCell viewHolder = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsSwitchCell) holder;

	                // Switch and slider rows leave control setup to the presenter, passing the
	                // entry title, which buildEntries filled from EntryData.fieldType.
	                adapter.presenter.bindSwitch(viewHolder.ccFieldSwitch, fieldEntry.field, fieldEntry.title);
	                viewHolder.title.setLabel(fieldEntry.field.getName(), fieldEntry.field.getIdentifier(), true);
	                viewHolder.title.setField(fieldEntry.field);
	            }
                else if(sliderCellType.matches(holder)) {
                    final FieldEntry fieldEntry = (FieldEntry) this.entries.get(position);

	                final ViewHolder_CameraDetails.ViewHolder_CameraDetailsSliderCell viewHolder = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsSliderCell) holder;

	                adapter.presenter.bindSlider(viewHolder.ccFieldSlider, fieldEntry.field, fieldEntry.title);
	                viewHolder.title.setLabel(fieldEntry.field.getName(), fieldEntry.field.getIdentifier(), true);
	                viewHolder.title.setField(fieldEntry.field);
	            }
	            else if(textFieldCellType.matches(holder)) {
                    final FieldEntry fieldEntry = (FieldEntry) this.entries.get(position);

                    ViewHolder_CameraDetails.ViewHolder_CameraDetailsTextFieldCell viewHolder = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsTextFieldCell) holder;
                    
                    CCView.skin(viewHolder.value);
                    
                    // Text size and enabled state arrive as strings. Float.parseFloat throws on a
                    // non-numeric size, which the catch below logs. Boolean.parseBoolean treats
                    // anything but a case-insensitive "true" as false, so "yes" disables the
                    // input. When either value is null, that property of the view is left
                    // untouched.
                    if (fieldEntry.field.getValueTextSize() != null) {
                    	viewHolder.value.setTextSize(Float.parseFloat(fieldEntry.field.getValueTextSize()));
                    }

                    if (fieldEntry.field.getInputEnabled() != null) {
	                    viewHolder.value.setEnabled(Boolean.parseBoolean(fieldEntry.field.getInputEnabled()));
                    }
                    
                    // The presenter binds the value with the entry title and the field hint, after
                    // the size and enabled changes above.
                    adapter.presenter.bindTextField(viewHolder.value, fieldEntry.field, fieldEntry.title, fieldEntry.field.getHint());

	                viewHolder.title.setLabel(fieldEntry.field.getName(), fieldEntry.field.getIdentifier(), true);
	                viewHolder.title.setField(fieldEntry.field);
                }
                else if(immutableTextFieldCellType.matches(holder)) {
                    final FieldEntry fieldEntry = (FieldEntry) this.entries.get(position);
                    
                    ViewHolder_CameraDetails.ViewHolder_CameraDetailsImmutableTextFieldCell viewHolder = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsImmutableTextFieldCell) holder;

                    CCView.skin(viewHolder.value);
                    
                    // Immutable rows show placeholder (from EntryData.labelText) as the label and
                    // title (from EntryData.fieldType) as the disabled value. No field or
                    // presenter is involved.
                    viewHolder.title.setText(fieldEntry.placeholder);

                    viewHolder.value.setEnabled(false);

	                viewHolder.value.setText(fieldEntry.title);
                }
                else if(passwordFieldCellType.matches(holder)) {
                    final FieldEntry fieldEntry = (FieldEntry) this.entries.get(position);

                    ViewHolder_CameraDetails.ViewHolder_CameraDetailsPasswordFieldCell viewHolder = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsPasswordFieldCell) holder;

                    CCView.skin(viewHolder.value);

                    if (fieldEntry.field.getValueTextSize() != null) {
                        viewHolder.value.setTextSize(Float.parseFloat(fieldEntry.field.getValueTextSize()));
                    }

                    if (fieldEntry.field.getInputEnabled() != null) {
                        viewHolder.value.setEnabled(Boolean.parseBoolean(fieldEntry.field.getInputEnabled()));
                    }

                    // Password rows pass an empty string where text rows pass the entry title.
                    adapter.presenter.bindTextField(viewHolder.value, fieldEntry.field, "", fieldEntry.field.getHint());

	                viewHolder.title.setLabel(fieldEntry.field.getName(), fieldEntry.field.getIdentifier(), true);
	                viewHolder.title.setField(fieldEntry.field);
                }
            }
            catch (Exception e) {
                Logger.logError(CameraDetailsSection.class.getSimpleName(), "onBindItemViewHolder", e);
            }
        }
    }

    /**
     * Default section resolution for any entry: the localized settings section name.
     */
    public static class BaseEntry {
        public String resolveSectionName(Context context) {
            return context.getResources().getString(StringResources.SECTION_SETTINGS);
        }
    }

    /**
     * Operation rows built with buttonsOnly. They always resolve to the buttons section and are
     * drawn with buttonCellType.
     */
    public static class SectionButtonsEntry extends OperationsEntry {
        public SectionButtonsEntry(String operationLabel, ArrayList<String> args) {
            super(operationLabel, args);
        }

        @Override
        public String resolveSectionName(Context context) {
            return context.getResources().getString(StringResources.SECTION_BUTTONS);
        }
    }

    /**
     * Operation row holding a display label and the args passed to executeAction. The label also
     * works as a key: it is compared with localized strings to choose the delete-camera cell and
     * section and the delete-all-media action.
     */
    public static class OperationsEntry extends BaseEntry {
        public String label;
        public ArrayList<String> args;

        public OperationsEntry(String operationLabel, ArrayList<String> args) {
            this.label = operationLabel;
            this.args = args;
        }

        @Override
        public String resolveSectionName(Context context) {
        	// Delete camera moves out of the operations section into the buttons section, and
        	// every other label stays in operations.
        	boolean isDeleteCamera = label.equals(context.getResources().getString(StringResources.label_camera_delete_camera));
        	return context.getResources().getString(isDeleteCamera ? StringResources.SECTION_BUTTONS : StringResources.SECTION_OPERATIONS);
        }
    }

    /**
     * Row for a camera field, with either an option or a checked flag, or, when viewType is set, a
     * label or immutable text row with no field. Which constructor ran decides the cell and the
     * click behaviour.
     */
    public static class FieldEntry extends BaseEntry {
        public CameraField field = null;
        public CameraFieldState option = null;
        public boolean checked = false;
        
        public String title;
        
        // Non-field
        public String viewType = null;
        public String placeholder = null;
        public String choicesKey = null;

        /**
         * Option constructor, so checked stays false.
         */
        public FieldEntry(CameraField field, String title, CameraFieldState option) {
        	this.field = field;
            this.option = option;
        	this.title = title;
        }

        /**
         * Checked constructor, so option stays null and a selector click falls to the checked
         * branch.
         */
        public FieldEntry(CameraField field, String title, boolean checked) {
            this.field = field;
            this.checked = checked;
        	this.title = title;
        }

        /**
         * Constructor for rows with no field, so field stays null and choicesKey serves as the
         * section name.
         */
        public FieldEntry(String viewType, String choicesKey, String placeholder, String title) {
            this.viewType = viewType;
            this.choicesKey = choicesKey;
            this.placeholder = placeholder;
        	this.title = title;
        }

        @Override
        public String resolveSectionName(Context context) {
            String result = null;
        	
        	// A field row uses its own section, falling back to settings when that is null or
        	// empty. A row with no field uses choicesKey. A row with neither returns null, which
        	// buildEntries replaces with its fallback name.
        	if (this.field != null) {
	            result = this.field.getSection();
	            
	            if (result == null || result.length() <= 0) {
	            	result = super.resolveSectionName(context);
	            }
        	}
        	else if (this.viewType != null) {
        		result = this.choicesKey;
        	}
        	
            return result;
        }
    }

    /**
     * Header row wrapping a model Section. It is bound to sectionCellType and reports its section
     * when clicked.
     */
    public static class SectionHeaderEntry extends BaseEntry {
        public com.fenvotor.android.model.camera.field.Section section;

        public SectionHeaderEntry(com.fenvotor.android.model.camera.field.Section section) {
            this.section = section;
        }
        
        @Override
        public String resolveSectionName(Context context) {
        	// A section whose getSection() returns "" falls through to the settings name, the same
        	// as null.
        	String sectionName = section.getSection();
        	
            if (sectionName != null && sectionName.length() > 0) {
                return sectionName;
            }
        	
            return super.resolveSectionName(context);
        }
    }

    /**
     * Input row for buildEntries. Each constructor fills a different subset of fields, and
     * buildEntries checks section, operationLabel, typeLabel, then checked, in that order, to pick
     * the entry class.
     */
    public static class EntryData {
        public String operationLabel = null;
        public ArrayList<String> args = null;
        public com.fenvotor.android.model.camera.field.Section section = null;
        public CameraField field = null;
        public String fieldType = null;
        public CameraFieldState option = null;
        public boolean checked = false;
        public boolean readOnly = false;
        public boolean buttonsOnly = false;
        public String typeLabel = null;
        public String labelText = null;
        public String hintKey = null;
        
        /**
         * Operation row, where buttonsOnly picks SectionButtonsEntry over OperationsEntry.
         */
        public EntryData(String operationLabel, ArrayList<String> args, boolean buttonsOnly) {
            this.operationLabel = operationLabel;
            this.args = args;
            this.buttonsOnly = buttonsOnly;
        }
        
        public EntryData(com.fenvotor.android.model.camera.field.Section section) {
            this.section = section;
        }
        
        /**
         * Field row with an option. buildEntries stores fieldType as the resulting entry's title.
         */
        public EntryData(CameraField field, String fieldType, CameraFieldState option, boolean readOnly) {
            this.field = field;
            this.fieldType = fieldType;
            this.option = option;
            this.readOnly = readOnly;
        }

        /**
         * Field row with a checked flag. When checked is false, buildEntries treats it as an
         * option row whose option is null.
         */
        public EntryData(CameraField field, String fieldType, boolean checked, boolean readOnly) {
            this.field = field;
            this.fieldType = fieldType;
            this.checked = checked;
            this.readOnly = readOnly;
        }

        /**
         * Row with no field, which buildEntries recognises only when typeLabel is non-null.
         * typeLabel becomes the FieldEntry's viewType.
         */
        public EntryData(String typeLabel, String hintKey, String labelText, String fieldType) {
            this.typeLabel = typeLabel;
            this.hintKey = hintKey;
            this.labelText = labelText;
            this.fieldType = fieldType;
        }
    }
}
