/*
 * Represents one camera type read from XML, with its name, identifier, value and autoConfig flag,
 * plus ordered lists of sections and setup steps. Lookups walk these lists: steps by value and
 * auto mode, sections by type, and a field's value by name across all sections.
 */
package com.fenvotor.android.model.camera.field;

import app.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class CameraType
{
	@Attribute()
	@Root (strict=false)
	public String name = null;
	
	@Attribute()
	public String identifier = null;
	
	@Attribute()
	public String value = null;
	
	@Attribute (required = false)
	public boolean autoConfig = false;
	
	@ElementList(entry = "section", inline = true, required = false)
	public List<Section> sections = new ArrayList<Section>();
	
	@ElementList(entry = "step", inline = true, required = false)
	public List<Step> steps = new ArrayList<Step>();

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the mobile-platform step with the smallest value above currentStep whose auto flag
	 * is null or matches isAutoMode, or null if there is none. With steps 1, 3 and 5 and
	 * currentStep 2, the result is step 3. currentStep is unboxed for the comparison, so it must
	 * not be null.
	 */
	public Step getNextStep(Integer currentStep, Boolean isAutoMode) {
		Step nextStep = null;
		
		for (Step step : steps) {
			if (step.isMobilePlatform()) {
				if (step.getValue() > currentStep) {
					if (step.isAuto() == null || step.isAuto() == isAutoMode) {
						if ((null == nextStep) || (nextStep.getValue() > step.getValue())) {
							nextStep = step;
						}
					}
				}
			}
		}
		
		return nextStep;
	}

	public List<Section> getSections()
	{
		return sections;
	}

	public ArrayList<Section> getSectionsForType(String type) {
	    
	    ArrayList<Section> sections = new ArrayList<Section>();
	    
	    // A null or empty type returns an empty list; otherwise sections whose type matches
	    // exactly are kept in their original order.
	    if (type != null && type.length() > 0)
	    {    
    		for (Section section : this.sections)
    		{
    			if (type.equals(section.getType()))
    			{
    				sections.add(section);
    			}
    		}
	    }
		
		return sections;
	}
	
	public Step getStep(Integer currentStepValue) {
		return getStep(currentStepValue, null);
	}

	/**
	 * Returns the first step whose value equals currentStepValue and whose auto flag is null or
	 * matches isAutoMode, and returns null for a null currentStepValue. The one-argument overload
	 * passes a null mode, so only steps with a null flag can match.
	 */
	public Step getStep(Integer currentStepValue, Boolean isAutoMode) {
        Step result = null;
        
        for (Step step : steps) {
            if (null != currentStepValue && currentStepValue.equals(step.getValue())) {
                if (step.isAuto() == null || step.isAuto() == isAutoMode) {
                    result = step;
                    break;
                }
            }
        }
        
        return result;
    }
	
	public List<Step> getSteps()
	{
		return steps;
	}

	public String getValue()
	{
		return value;
	}
	
	/**
	 * Returns "" when no field has that name. The break leaves only the inner loop, so a match in
	 * a later section replaces one found earlier.
	 */
	public String getValueForFieldName(String fieldName) {
		String value = "";
		
        for (Section section : sections)
        {
        	for (CameraField field : section.getFields())
        	{
        		if (field.getName().equals(fieldName))
        		{
        			value = field.getValue();
        			break;
        		}
        	}
        }
        
        return value;
    }

	public String toString()
	{
		String description = 
				StringUtils.newBuilderPair("", "CameraType { name : ").append(name).append(" ; value : ")
				.append(value).append(" ; identifier : ").append(identifier).append(" ; autoConfig : ").append(autoConfig).toString();
		
		for(Step step : steps) {
			description = StringUtils.newBuilderPair(description, "\n").append(step.toString())
					.toString();
		}
		
		for(Section section : sections) {
			description = StringUtils.newBuilderPair(description, "\n").append(section.toString())
					.toString();
		}
		
		return StringUtils.concatStrings(description, " }");
	}
}
