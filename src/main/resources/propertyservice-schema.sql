-- The tables that the property service reads.

CREATE TABLE property_context (
	name VARCHAR(255) NOT NULL PRIMARY KEY
);

CREATE TABLE property (
	context VARCHAR(255) NOT NULL,
	name VARCHAR(255) NOT NULL,
	PRIMARY KEY (context, name)
);
