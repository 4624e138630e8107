# Loaded with -r before the program of a coverage run: runs the program (the script $0 names) under Ruby's
# Coverage library, which does not count the main script itself, and, when it ends, writes Coverage.result as JSON
# (file path => hits of each line, nil for no code) to the file RUBY_COVERAGE_DATA_FILE names.
require 'coverage'
require 'json'

Coverage.start
at_exit do
  File.write(ENV['RUBY_COVERAGE_DATA_FILE'], JSON.dump(Coverage.result))
end
if File.file?($0)
  load $0
  exit
end
