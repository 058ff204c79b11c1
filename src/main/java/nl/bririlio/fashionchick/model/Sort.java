/*
 * Holds one sort option: its display name, the value it stands for, whether it is selected, and an
 * English label. The three-argument constructor derives the English label from the display name;
 * the no-argument one leaves it null and checked false.
 */
package nl.bririlio.fashionchick.model;

import java.io.Serializable;

import nl.bririlio.fashionchick.operation.Dictionary;

public class Sort implements Serializable
{
	private Boolean checked = false;
	private String name;
	private String value;
	private String nameInEnglish;
	
	public Sort ()
	{
		
	}
	
	public Sort (String name, String value, Boolean checked)
	{
		this.name = name;
		this.value = value;
		this.checked = checked;
		
		// Compares the name with each translated key in turn. A null name throws here, and a name
		// that matches no key becomes its own English label.
		if ( name.equals( Dictionary.get( "SORT_ADDED" ) ) )
		{
			this.nameInEnglish = "new";
		}
		else if ( name.equals( Dictionary.get( "SORT_POPULARITY" ) ) )
		{
			this.nameInEnglish = "popularity";
		}
		else if ( name.equals( Dictionary.get( "SORT_FOUND" ) ) )
		{
			this.nameInEnglish = "latest loves";
		}
		else if ( name.equals( Dictionary.get( "SORT_MIN_PRICE" ) ) )
		{
			this.nameInEnglish = "lowest prices";
		}
		else if ( name.equals( Dictionary.get( "SORT_MAX_PRICE" ) ) )
		{
			this.nameInEnglish = "highest prices";
		}
		else
			this.nameInEnglish = name; 
	}
	
	public String getName ()
	{
		return name;
	}


	public void setName ( String name )
	{
		this.name = name;
	}

	
	public String getValue ()
	{
		return value;
	}


	public void setValue ( String value )
	{
		this.value = value;
	}

	
	public Boolean getChecked ()
	{
		return checked;
	}


	public void setChecked ( Boolean checked )
	{
		this.checked = checked;
	}

	public void setNameInEnglish(String nameInEnglish) {
		this.nameInEnglish = nameInEnglish;
	}

	public String getNameInEnglish() {
		return nameInEnglish;
	}
}
